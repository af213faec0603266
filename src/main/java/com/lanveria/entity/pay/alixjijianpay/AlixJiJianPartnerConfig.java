package com.lanveria.entity.pay.alixjijianpay;

/**
 * 支付宝伙伴帐号信息与密钥配置
 * PARTNER和SELLER是伙伴帐号信息,一般PARTNER等于SELLER;
 * RSA_PRIVATE为客户端私钥,RSA_ALIPAY_PUBLIC为支付宝公钥.
 */
public class AlixJiJianPartnerConfig {
	// 合作伙伴ID（收款支付宝账号对应的支付宝唯一用户号）
	public static final String PARTNER = "YOUR_PARTNER_ID";

	// 商户收款的支付宝账号（卖家支付宝账号）
	public static final String SELLER = "YOUR_SELLER_ID";
	
	// 客户端的私钥
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	
	// 支付宝的公钥
	public static final String RSA_ALIPAY_PUBLIC ="MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCpW4glPcDMqhO0fNwBZvpkibwVmST/Yl2fRt3YbghJVjLHSulBjZjfnYbAXBGAW539+W09Xb+SIlUH4OLom65CG/Tt4IxMujDlbzec8zhBu9MhccpySNZTow4KC8yPK8QY2ZoJRR4Ar0ul4JvOC9n2Foj+DGE+8OHBuZtMQtQGJwIDAQAB";
    // 支付插件的名称
	public static final String ALIPAY_PLUGIN_NAME = "alipay_plugin223_0309.apk";
}
