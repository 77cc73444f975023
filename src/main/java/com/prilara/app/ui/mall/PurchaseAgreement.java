/*
 * Holds the fixed Chinese purchase notice for exclusive and CDK purchases as a single constant.
 * The private constructor prevents instances.
 */
package com.prilara.app.ui.mall;

/** 独享/CDK 购买前提示 */
public final class PurchaseAgreement {

    /**
     * Sections are separated by blank lines ("\n\n"), and each point starts with a middle dot.
     */
    public static final String FULL_TEXT =
            "为使您获得更好的游戏体验，请您仔细阅读下列购买须知，以免造成不必要的损失。\n\n"
                    + "【配置要求】\n"
                    + "· 购买前请先检查电脑配置是否符合所购买游戏的配置要求\n"
                    + "· 游戏详情页有该游戏的最低配置和推荐配置要求\n"
                    + "· 不同的游戏配置要求不一致\n\n"
                    + "【游戏平台】\n"
                    + "· 游戏商城内包含多个游戏平台游戏\n"
                    + "· 部分游戏平台服务器在国外，可能需要使用加速器打开\n\n"
                    + "【售后须知】\n"
                    + "· 独享、CDK：如果是因为账号使用异常（如密码错误，账号被封，无法激活等），请在客服工作时间联系人工客服，我们立即为您更换。\n"
                    + "· 独享、CDK：如果是游戏本身问题（如游戏闪退，报错，卡顿等），建议您优先查看帮助中心，或者百度，一般游戏问题都能找到完美的解决方案。因为虚拟商品有特殊性，成本已经产生，非账号问题是不支持退款的，也无法重新出售给新的买家，请各位给予理解！";

    private PurchaseAgreement() {}
}
