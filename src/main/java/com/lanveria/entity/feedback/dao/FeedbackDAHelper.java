/*
 * Holds feedback state in static fields shared by all callers: the action type, the raw feedback
 * info JSON, an update flag, and the raw results of the get, send and close-ticket requests.
 * getHelpHtml and getFaqHtml parse Feedback_InfoJson on every call and pull out one HTML field, so
 * that field must be set before either method is read.
 */
package com.lanveria.entity.feedback.dao;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackDAHelper {
	/**
	 * 反馈类型,"2"代表FAQ,"3"代表帮助,
	 * 获取帮助或者FAQ的action
	 * */
	public static String actionType = "";
	
	//互动反馈信息(如果为faq或者帮助,只存储既定的html内容,其余不作处理)
	public static String Feedback_InfoJson = "";
	
	//互动反馈是否更新
	public static boolean Feedback_IsUpdate = true;
	
	
	//会话信息获取返回结果
	public static String FeedbackResult_GetJson = "";
	//会话发送返回结果
	public static String FeedbackResult_SendJson = "";
	//关闭session返回结果
	public static String FeedbackResult_CloseTicketJson = "";
	
	/**
	 * 取出帮助信息内容
	 */
	public static String getHelpHtml(){
		String htmlstr = "";
		if(Feedback_InfoJson != ""){
			try {
				JSONObject jsonObject = new JSONObject(Feedback_InfoJson);
				if(jsonObject != null){
					// optString returns an empty string when the key is absent, and a parse
					// failure is swallowed below, so the caller gets an empty string in both
					// cases.
					htmlstr = jsonObject.optString("helphtml");
				}
			} catch (JSONException e) {
			}
		}
		return htmlstr;
	}
	
	/**
	 * 取出FAQ
	 */
	public static String getFaqHtml(){
		String htmlstr = "";
		if(Feedback_InfoJson != ""){
			try {
				JSONObject jsonObject = new JSONObject(Feedback_InfoJson);
				if(jsonObject != null){
					htmlstr = jsonObject.optString("faqhtml");
				}
			} catch (JSONException e) {
			}
		}
		return htmlstr;
	}
}
