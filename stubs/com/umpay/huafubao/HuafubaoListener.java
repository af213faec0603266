package com.umpay.huafubao;

/**
 * Stand-in for the Huafubao SDK's listener (an outside billing SDK that cannot be had): it hears a
 * request that could not start, and returns whether it told the user itself.
 */
public interface HuafubaoListener {
	boolean onError(int errCode, String errMsg);
}
