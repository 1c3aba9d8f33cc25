/*
 * Builds the absolute request address for each backend endpoint the app calls, as fixed strings
 * computed once when the companion object is first used. A base is chosen first: the JVM system
 * property yunshanwu.base if it is set, otherwise a test or production host picked by isDebug. IP
 * adds the "/app" segment to that base, and IP_IMG keeps the bare base for stored files. Every
 * field after IP_IMG is IP plus a constant path, so changing the base moves all of them together.
 * Nothing here can be changed after loading, and callers only read the fields.
 */
package com.velvaro.yunshanwu.http

/**
 * All members live in the companion object, so callers read them as HttpUrls.NAME without creating
 * an instance.
 */
class HttpUrls {
    /**
     * Properties initialize top to bottom on first access, so IP must stay above every field that
     * concatenates it; a field moved above it would read IP before it is assigned.
     * System.getProperty is read only at that moment, so setting yunshanwu.base later has no
     * effect. Example: with the property set to X, IP is "X/app", IP_IMG is "X", and
     * REFREH_TOEKN_URL becomes "X/app/auth/refresh".
     */
    companion object {
        //是否为测试环境
        val isDebug = false

        //部署环境前置
        val IP: String = System.getProperty("yunshanwu.base")?.let { "$it/app" } ?: if (isDebug) "https://user.ws.test.backend.example/app" else "https://user.ws.backend.example/app"

        //存储环境前置
        val IP_IMG: String = System.getProperty("yunshanwu.base") ?: if (isDebug) "https://sw.test.backend.example" else "https://sw.backend.example"

        //刷新Token
        val REFREH_TOEKN_URL = IP + "/auth/refresh"

        //发送验证码
        val CODE_SEND_URL = IP + "/auth/sendSms"

        //验证验证码
        val CODE_CHECK_URL = IP + "/auth/validSms"

        //更换/绑定手机号
        val CHANGE_MOBILE_URL = IP + "/user/editPhone"

        //验证码登录
        val LOGIN_CODE_URL = IP + "/auth/phoneLogin"

        //一键登录
        val LOGIN_MOBILE_URL = IP + "/auth/nvsLogin"

        //用户协议和隐私政策
        val AUTH_INFO_URL = IP + "/common/agree"

        //应用配置
        val UPDATE_URL = IP + "/common/config"

        // 注销用户
        val DELETE_USER_URL = IP + "/user/logoff"

        //退出登录
        val OUT_USER_URL = IP + "/auth/logout"

        //信息
        val BUDDHA_INFO_URL = IP + "/common/buddha"

        //获取聊天账户信息
        val CHAT_LOGIN_URL = IP + "/message/im/getSign"

        //应用初始化
        val FIRST_START_URL = IP + "/common/firstOpen"

        //首页
        val MAIN_INDEX_URL = IP + "/platform/index/top"

        //寺庙列表
        val TEMPLE_INDEX_URL = IP + "/platform/temple"

        //禮儀详情
        val RITUAL_DETAIL_URL = IP + "/temple/ritualDetail"

        //寺庙详情
        val TEMPLE_DETAIL_URL = IP + "/temple/index"

        //寺庙简介
        val TEMPLE_BRIEF_URL = IP + "/temple/intro"

        //关注寺庙
        val SET_FOLLOW_URL = IP + "/temple/interest"

        // 功德表單頁
        val RITUAL_FORM_URL = IP + "/temple/ritualTributeForm"

        // 新增功德訂單
        val ADD_ORDER_URL = IP + "/temple/ritualOrderAdd"

        // 禮儀列表
        val RITUAL_TYPE_URL = IP + "/temple/ritualHome"

        // 在线法会信息
        val RITUAL_TYPE_URL1 = IP + "/temple/ritmakeInfo"

        // 在线法会动态
        val RITUAL_ONLINE_URL = IP + "/temple/ritmakeOnlineInfo"

        // 全部禮儀
        val RITUAL_LIST_URL = IP + "/temple/ritualPage"

        //寺院动态
        val TEMPLE_DYNAMIC_URL = IP + "/temple/newsPage"

        //寺院动态
        val TEMPLE_DYNAMIC_URL1 = IP + "/user/newsPage"

        /**
         * Paged answers under the /user prefix. QUESTION_LIST_URL1 on the next line is the
         * matching /user question list.
         */
        val ANSWER_LIST_URL = IP + "/user/qaAnswerPage"
        /**
         * The trailing 1 keeps it distinct from QUESTION_LIST_URL, which targets
         * /platform/momQaPage rather than /user/qaPage.
         */
        val QUESTION_LIST_URL1 = IP + "/user/qaPage"

        //寺院动态详情
        val TEMPLE_DYNAMIC_DETAIL_URL = IP + "/temple/newsDetail"

        /**
         * Adds a ritmake record under /temple. ADD_MARK_ORDER_URL below adds the matching order
         * through a separate path.
         */
        val RITUAL_MARK_URL = IP + "/temple/ritmakeAdd"

        /**
         * Despite the RANK name, the path is the paged /temple/ritualJoinPage.
         */
        val RITUAL_RANK_URL = IP + "/temple/ritualJoinPage"

        /**
         * Resolves to IP + "/temple/ritmakeOrderAdd", which differs from ADD_ORDER_URL's
         * ritualOrderAdd only in the ritmake segment.
         */
        val ADD_MARK_ORDER_URL = IP + "/temple/ritmakeOrderAdd"

        // 修行首页
        val PRACTICE_INDEX_URL = IP + "/platform/sutraIndex"

        // 播放记录
        val SOUND_PLAY_URL = IP + "/temple/sutraAudio"

        /**
         * Reads user info. USER_EDIT_URL writes through /user/editUser, a different path under the
         * same prefix.
         */
        val USER_INDEX_URL = IP + "/user/info"

        /**
         * Generic upload under /common. Video uses its own endpoint on the next field.
         */
        val UPLOAD_FILE_URL = IP + "/common/fileUpload"

        /**
         * The path is spelled vedioUpload, and changing that spelling changes the address that is
         * built.
         */
        val UPLOAD_VIDEO_URL = IP + "/common/vedioUpload"

        /**
         * Edit counterpart of USER_INDEX_URL.
         */
        val USER_EDIT_URL = IP + "/user/editUser"

        /**
         * Paged list of followed temples. Followed users come from FOLLOW_USER_LIST_URL
         * (/user/interestUserPage).
         */
        val USER_FOLLOW_URL = IP + "/user/interestPage"

        // 加寺列表
        val TEMPLE_JOIN_LIST_URL = IP + "/user/applytemplePage"

        // 加寺
        val TEMPLE_JOIN_URL = IP + "/user/regHandle"

        /**
         * Start of the user-side ritual order group (page, urge, remove, detail). Each path begins
         * /user/ritualOrder.
         */
        val ORDER_LIST_URL = IP + "/user/ritualOrderPage"

        /**
         * Posts to /user/ritualOrderFormUrge; it has no ritmake counterpart in this object.
         */
        val ORDER_CUI_URL = IP + "/user/ritualOrderFormUrge"

        /**
         * Removal path for a ritual order. Goods orders use GOODS_ORDER_DELETE_URL instead.
         */
        val ORDER_DELETE_URL = IP + "/user/ritualOrderRemove"

        /**
         * Ritual order detail. ORDER_DETAIL_URL1 is the ritmake counterpart, following the
         * suffix-1 pattern used throughout.
         */
        val ORDER_DETAIL_URL = IP + "/user/ritualOrderDetail"

        //修改收货地址
        val ORDER_ADDRESS_EDIT_URL = IP + "/user/goodsOrder/updateShipping"

        //法會
        val ORDER_DETAIL_URL1 = IP + "/user/ritmakeOrderDetail"

        //法會
        val EDIT_ORDER_URL = IP + "/user/editRitualOrderForm"

        // 意见反馈提交
        val SUBMIT_FEEDBACK_URL = IP + "/user/feedback"

        /**
         * Conversion request under /user. The face-id step is the separate endpoint on the next
         * field.
         */
        val UPLOAD_IDENTITY_URL = IP + "/user/conversionHandle"

        /**
         * Face-id authentication path, distinct from conversionHandle above.
         */
        val UPLOAD_IDENTITY_ID_URL = IP + "/user/authFaceid"

        /**
         * Ritual order receipt. The ritmake receipt is RECEIPT_SEE_URL1 on the next field.
         */
        val RECEIPT_SEE_URL = IP + "/user/ritualOrderReceipt"

        /**
         * Follows the suffix-1 rule: the same kind of request as RECEIPT_SEE_URL, but for ritmake
         * orders.
         */
        val RECEIPT_SEE_URL1 = IP + "/user/ritmakeOrderReceipt"

        /**
         * Paged ritmake records. The next field pages ritmake orders, a different resource.
         */
        val USER_RITUAL_MARK_URL = IP + "/user/ritmakePage"

        /**
         * Paged ritmake orders, distinct from the ritmakePage records above.
         */
        val USER_RITUAL_MARK_URL1 = IP + "/user/ritmakeOrderPage"

        /**
         * Sits under /platform despite its USER_ prefix.
         */
        val USER_GONGDE_URL = IP + "/platform/meritsPage"

        /**
         * Temple registration detail under /user, paired with TEMPLE_JOIN_URL's regHandle.
         */
        val TEMPLE_ADD_DETAIL_URL = IP + "/user/regTempleDetail"

        /**
         * Reads /user/offInfo.
         */
        val TEMPLE_USER_DETAIL_URL = IP + "/user/offInfo"

        /**
         * Start of the /manage group. Plain names target ritual orders, and names ending in 1
         * target the ritmake equivalent.
         */
        val WORK_LIST_URL = IP + "/manage/ritualOrderPage"

        /**
         * Ritmake counterpart of WORK_LIST_URL.
         */
        val WORK_LIST_URL1 = IP + "/manage/ritmakeOrderPage"

        /**
         * Feedback for ritual orders in the manage area. This is a different path from
         * SUBMIT_FEEDBACK_URL's /user/feedback.
         */
        val WORK_SUBMIT_URL = IP + "/manage/feedback"

        /**
         * Ritmake counterpart of WORK_SUBMIT_URL, with feedback under the order path.
         */
        val WORK_SUBMIT_URL1 = IP + "/manage/ritmakeOrderFeedback"

        /**
         * Ritual order statistics under /manage.
         */
        val WORK_RITUAL_URL = IP + "/manage/ritualOrderStat"

        /**
         * Ritmake counterpart of WORK_RITUAL_URL.
         */
        val WORK_RITUAL_URL1 = IP + "/manage/ritmakeOrderStat"

        /**
         * Manage-area home.
         */
        val WORK_INDEX_URL = IP + "/manage/index"

        /**
         * Department tree under /manage.
         */
        val WORK_TREE_URL = IP + "/manage/deptTree"

        /**
         * Data statistics under /manage, separate from the fms finance endpoints below.
         */
        val WORK_TONGJI_URL = IP + "/manage/dataStatist"

        //  统计-财务统计
        val WORK_FINANCE_URL = IP + "/manage/fmsStat"

        // 统计-生成PDF
        val WORK_PDF_URL = IP + "/manage/fmsStatShare"

        /**
         * Finance overview, alongside fmsStat and fmsStatShare above.
         */
        val WORK_FINANCE_OVERVIEW_URL = IP + "/manage/fmsOverview"

        /**
         * Option list for rituals in the manage area.
         */
        val WORK_FASHI_URL = IP + "/manage/ritualOption"

        /**
         * Option list for departments. WORK_TREE_URL returns the tree form.
         */
        val WORK_DIAN_URL = IP + "/manage/deptOption"

        // 报表可视化白名单
        val WHITER_LIST_URL = IP + "/manage/userWhitePage"

        // 添加白名单
        val ADD_WHITE_URL = IP + "/manage/userWhiteAdd"

        // 删除白名单
        val DELETE_WHITE_URL = IP + "/manage/userWhiteRemove"

        // 发送邮件
        val SEND_EMAIL_URL = IP + "/manage/fmsStatSendMail"

        /**
         * A /manage endpoint that pages ritual order feedback. It sits directly above the search
         * fields but is unrelated to search.
         */
        val CYCLER_ORDER_URL = IP + "/manage/ritualOrderFeedbackPage"
        // 搜索
        val SEARCH_INDEX_URL = IP + "/platform/searchInit"

        // 搜索
        val SEARCH_LIST_URL = IP + "/platform/search"

        // 禮儀列表
        val RITUAL_LIST_URL1 = IP + "/platform/ritualPage"

        // 活动列表
        val VOLUNTEER_LIST_URL = IP + "/temple/activityPage"

        // 活动详情
        val VOLUNTEER_DETAIL_URL = IP + "/temple/activityDetail"

        // 活动报名
        val VOLUNTEER_SIGN_URL = IP + "/temple/activityJoinAdd"

        // 我的活动报名
        val VOLUNTEER_MY_URL = IP + "/user/actJoinPage"

        // 活动报名详情
        val VOLUNTEER_USER_URL = IP + "/user/actJoinDetail"

        //新增动态
        val ADD_DYNAMIC_URL = IP + "/user/dynamicAdd"

        /**
         * Resolves to exactly the same string as USER_DYNAMIC_URL, because both are IP +
         * "/user/dynamicPage".
         */
        val RECOMMEND_DYNAMIC_URL = IP + "/user/dynamicPage"

        /**
         * Follows users through /user/interest. Temples are followed through SET_FOLLOW_URL's
         * /temple/interest.
         */
        val FOLLOW_USER_URL = IP + "/user/interest"

        /**
         * Dynamic detail. Video dynamics use the dynamicVodDetail path on the next field.
         */
        val DYNAMIC_DETAIL_URL = IP + "/user/dynamicDetail"

        /**
         * Video variant of DYNAMIC_DETAIL_URL.
         */
        val DYNAMIC_VIDEO_DETAIL_URL = IP + "/user/dynamicVodDetail"

        /**
         * Paged comments. Adding and deleting comments use the next two fields.
         */
        val DYNAMIC_COMMENT_LIST_URL = IP + "/user/commentPage"

        /**
         * Adds a comment under /user.
         */
        val SEND_COMMENT_URL = IP + "/user/commentAdd"

        /**
         * Deletes a comment under /user.
         */
        val DELETE_COMMENT_URL = IP + "/user/commentDelete"

        /**
         * Uses a slash-separated path (/user/tipoff/save), unlike most camelCase paths here.
         */
        val REPORT_ADD_URL = IP + "/user/tipoff/save"

        /**
         * Report types, sharing the /user/tipoff prefix with REPORT_ADD_URL.
         */
        val REPORT_TYPE_URL = IP + "/user/tipoff/type"

        /**
         * Adds a question under /user. Listing questions uses /platform via QUESTION_LIST_URL.
         */
        val QUESTION_ADD_URL = IP + "/user/qaAdd"

        /**
         * Public question page under /platform. QUESTION_LIST_URL1 is the /user variant.
         */
        val QUESTION_LIST_URL = IP + "/platform/momQaPage"

        /**
         * Adds an answer. The next field reads info for that form.
         */
        val QUESTION_ANSWER_URL = IP + "/user/qaAnswerAdd"

        /**
         * Path /user/qaAnswerAddInfo.
         */
        val ANSWER_DETAIL_URL = IP + "/user/qaAnswerAddInfo"

        /**
         * Like action under /user.
         */
        val SET_LIKE_URL = IP + "/user/like"

        /**
         * Favorite action under /user. Undoing it uses BOOK_DELETE_URL (/user/favoriteDelete).
         */
        val SET_COLLECTION_URL = IP + "/user/favorite"

        /**
         * Question detail under /platform.
         */
        val QUESTION_DETAIL_URL = IP + "/platform/momQaDetail"

        /**
         * Paged answers for a question under /platform. ANSWER_LIST_URL is the /user paged
         * variant.
         */
        val QUESTION_ANSWER_LIST_URL = IP + "/platform/momQaAnswerPage"

        // 删除回答
        val ANSWER_DELETE_URL = IP + "/user/qaAnswerDelete"

        // 删除问题
        val QUESTION_DELETE_URL = IP + "/user/qaDelete"

        // 我的; 关注用户
        val FOLLOW_USER_LIST_URL = IP + "/user/interestUserPage"

        // 用户主页
        val USER_HOME_URL = IP + "/user/home"

        // 用户动态
        val USER_DYNAMIC_URL = IP + "/user/dynamicPage"

        // 我的; 删除动态
        val DELETE_DYNAMIC_URL = IP + "/user/dynamicDelete"

        // 我的; 修改可见性
        val SET_VISIBLE_URL = IP + "/user/dynamicEdit"

        // 修行; 经咒音频
        val PRACTICE_LIST_URL = IP + "/platform/sutraAudioPage"

        // 修行; 经咒音频分类
        val PRACTICE_TYPE_URL = IP + "/platform/sutraAudioType"

        // 修行; 收藏
        val PRACTICE_COLLECTION_LIST_URL = IP + "/platform/sutraAudioLikePage"

        // 修行; 经咒书籍分类
        val BOOK_TYPE_URL = IP + "/platform/sutraBookIndex"

        // 修行; 经咒书籍列表
        val BOOK_LIST_URL = IP + "/platform/sutraBookPage"

        // 修行; 经咒书籍收藏列表
        val BOOK_COLLECTION_LIST_URL = IP + "/platform/sutraBookLikePage"

        // 修行; 经咒书籍详情
        val BOOK_DETAIL_URL = IP + "/platform/sutraBookDetail"

        // 修行; 经咒书籍阅读记录
        val BOOK_FOOT_URL = IP + "/platform/sutraBookFoot"

        // 取消收藏
        val BOOK_DELETE_URL = IP + "/user/favoriteDelete"

        // 我的; 我的阅读历史
        val PRACTICE_HISTORY_URL = IP + "/platform/sutraBookFootPage"

        // 修行; 电子经列表
        val JAPA_LIST_URL = IP + "/platform/sutraJapaPage"

        // 修行; 我的电子经列表
        val JAPA_MY_LIST_URL = IP + "/platform/sutraJapaFootPage"

        // 修行; 电子经详情
        val JAPA_DETAIL_URL = IP + "/platform/sutraJapaDetail"

        // 修行; 电子经保存进度
        val JAPA_SAVE_URL = IP + "/platform/sutraJapaAdd"

        // 修行; 电子木鱼保存功德
        val MUYU_SAVE_URL = IP + "/platform/sutraFish"

        // 修行; 电子经随机一句
        val JAPA_BACK_URL = IP + "/platform/sutraJapaVerse"

        // 消息首页
        val MESSAGE_INDEX_URL = IP + "/platform/msgIndex"

        // 未读信息数量
        val MESSAGE_NUM_URL = IP + "/platform/msgUnreadRemind"

        // 系统信息
        val MESSAGE_SYSTEM_URL = IP + "/platform/msgSysPage"

        // 评论信息
        val MESSAGE_COMMENT_URL = IP + "/platform/msgComtPage"

        // 赞了我的
        val MESSAGE_LIKES_URL = IP + "/platform/msgLikePage"

        // 关注我的
        val MESSAGE_FOLLOW_URL = IP + "/platform/msgUserLikePage"

        // 已读接口
        val MESSAGE_READ_URL = IP + "/platform/msgRead"

        // 消息来源校验
        val MESSAGE_CHECK_URL = IP + "/platform/msgFromCheck"

        // 签到页面
        val SIGN_INDEX_URL = IP + "/user/taskHome"

        // 签到
        val SIGN_TODAY_URL = IP + "/user/signIn"

        // 领取积分
        val SIGN_LING_URL = IP + "/user/taskDraw"

        // 积分排行
        val USER_RANK_URL = IP + "/user/scoreRanking"

        // 积分明细
        val USER_SCORE_URL = IP + "/user/scorePage"

        // 运势
        val USER_FORTUNE_URL = IP + "/user/taskFortune"

        // 勋章墙
        val USER_MEDAL_URL = IP + "/user/medalWall"

        // 分享
        val USER_SHARE_URL = IP + "/user/share"

        /**
         * Shares the /platform/index prefix with MAIN_INDEX_URL, whose path ends in top; this one
         * ends in page.
         */
        val HOME_GOODS_URL = IP + "/platform/index/page"

        // 商品分类
        val GOODS_SORT_URL = IP + "/goods/type/list"

        // 商品列表
        val GOODS_LIST_URL = IP + "/goods/page"

        // 商品详情
        val GOODS_DETAIL_URL = IP + "/goods/detail"

        // 商品下单页(组合后的计算)
        val GOODS_BUY_LIST_URL = IP + "/goods/buy/page"

        // 商品商品预下单信息校对
        val GOODS_CONFIRM_URL = IP + "/goods/order/confirm"

        // 地址列表
        val ADDRESS_LIST_URL = IP + "/user/shipping/page"

        // 默认地址
        val ADDRESS_DEFAULT_URL = IP + "/user/shipping/defaultById"

        // 地址删除
        val ADDRESS_DELETE_URL = IP + "/user/shipping/removeById"

        // 新增地址
        val ADDRESS_ADD_URL = IP + "/user/shipping/save"

        // 地址修改
        val ADDRESS_EDIT_URL = IP + "/user/shipping/updateById"

        // 商品下单
        val GOODS_ORDER_ADD_URL = IP + "/goods/order/add"

        // 订单列表
        val GOODS_ORDER_LIST_URL = IP + "/user/goodsOrder/page"

        // 订单详情
        val GOODS_ORDER_DETAIL_URL = IP + "/user/goodsOrder/detail"

        // 商品收藏列表
        val GOODS_COLLECTION_LISY_URL = IP + "/user/goodsItemFavorite/page"

        // 订单删除
        val GOODS_ORDER_DELETE_URL = IP + "/user/goodsOrder/remove"

        // 商品订单刷新接口
        val GOODS_REFRESH_URL = IP + "/user/goodsOrder/refreshOverdue"




        /**
         * Paged yunsw list under /platform.
         */
        val YUN_LIST_URL = IP + "/platform/yunswPage"

        /**
         * Recommended yunsw entries.
         */
        val YUN_RECOMMEND_URL = IP + "/platform/yunswRecommend"

        /**
         * Detail for a single yunsw entry.
         */
        val YUN_DETAIL_URL = IP + "/platform/yunswDetail"

        // 字典选项查询
        val CHAXUN_URL = IP + "/common/dictOption"

        // 功能入口
        val FUNCTION_INDEX_URL = IP + "/platform/momFun"

        // 广告
        val AD_INDEX_URL = IP + "/common/ad"





        // 采购清单 列表
        val PROCURE_LIST_URL = IP + "/manage/productOrder/page"
        // 采购清单 详情
        val PROCURE_DETAIL_URL = IP + "/manage/productOrder/detail"
        //采购入库
        val PROCURE_SURE_URL = IP + "/manage/productOrder/received"

        //采购出库
        val PROCURE_OPEN_URL = IP + "/manage/productOrder/open"


        //采购发货 列表
        val GOODS_WORK_ORDER_URL = IP + "/manage/goodsOrder/page"
        //采购发货 详情
        val GOODS_WORK_DETAIL_URL = IP + "/manage/goodsOrder/detail"
        //物流公司列表
        val LOGISTICS_COMPANY_URL = IP + "/manage/logisticsOption"

        //采购发货
        val GOODS_WORK_SEND_URL = IP + "/manage/goodsOrder/shipped"


        //确认收货
        val GOODS_ORED_SURE_URL = IP + "/user/goodsOrder/receipt"

        //评价
        val GOODS_ORED_COMMENT_URL = IP + "/user/goodsOrder/evaluate"


        // 供话题使用的列表
        val TALK_LIST_URL = IP + "/platform/topicPage"


        /**
         * Paged goods evaluations under /goods. Submitting one uses GOODS_ORED_COMMENT_URL under
         * /user/goodsOrder.
         */
        val GOODS_COMMENT_LIST_URL = IP + "/goods/evaluate/page"

        /**
         * Evaluation statistics, paired with the paged list above.
         */
        val GOODS_COMMENT_INDEX_URL = IP + "/goods/evaluate/stat"


        // 活动
        // 新年活动 商品列表
        val NEW_YEAR_GOODS_LIST_URL = IP + "/marketing/2024new/index"
        // 获取详情
        val NEW_YEAR_GOODS_DETAIL_URL = IP + "/marketing/2024new/detail"

        // 新年活动 生成商品
        val NEW_YEAR_GOODS_ADD_URL = IP + "/marketing/2024new/publishAdd"

        // 新年活动 修改商品
        val NEW_YEAR_GOODS_EDIT_URL = IP + "/marketing/2024new/publishEdit"

        // 新年活动 提交订单
        val NEW_YEAR_ORDER_ADD_URL = IP + "/marketing/2024new/orderAdd"

        // 营销菩提果 主页信息
        val MARKETING_STATUS_URL = IP + "/marketing/newc/info"

        // 营销菩提果 商品列表
        val MARKETING_LIST_URL = IP + "/marketing/newc/goodsPage"

        // 营销菩提果 商品详情
        val MARKETING_DETAIL_URL = IP + "/marketing/newc/goodsDetail"

        // 营销菩提果 初始化价格
        val MARKETING_PRICE_URL = IP + "/marketing/newc/goodsResetPrice"

        // 营销菩提果 加价
        val MARKETING_SHARE_PRICE_URL = IP + "/marketing/newc/goodsAddPrice"

        // 营销菩提果 设置默认
        val MARKETING_SET_PRICE_URL = IP + "/marketing/newc/goodsPriceDefaultById"

        // 营销功德 列表
        val DEEDS_LIST_URL = IP + "/marketing/charitable/page"

        // 营销功德 详情
        val DEEDS_DETAIL_URL = IP + "/marketing/charitable/detail"

        // 营销功德 捐赠
        val DEEDS_JUAN_URL = IP + "/marketing/charitable/donate"

        // 营销功德 功德证书主页
        val DEEDS_CREDENTIALS_URL = IP + "/marketing/charitable/donateCert"

        // 营销功德 功德证书累计
        val DEEDS_CREDENTIALS_COUNT_URL = IP + "/marketing/charitable/donateStat"

        // 营销功德 捐赠记录
        val DEEDS_CREDENTIALS_RECORD_URL1 = IP + "/marketing/charitable/donateTimePage"
        /**
         * A second record list for the same section. It differs from URL1 only in the last
         * segment, donateProjectList instead of donateTimePage.
         */
        val DEEDS_CREDENTIALS_RECORD_URL2 = IP + "/marketing/charitable/donateProjectList"

        // 营销功德 关注
        val DEEDS_FOLLOW_DETAIL_URL = IP + "/marketing/charitable/followDetail"
        /**
         * Follow list, paired with DEEDS_FOLLOW_DETAIL_URL.
         */
        val DEEDS_FOLLOW_LIST_URL = IP + "/marketing/charitable/followList"

        // 遍请 列表
        val PRAYER_LIST_URL = IP + "/marketing/prayer/page"

        // 遍请 提醒我
        val PRAYER_REMIND_URL = IP + "/marketing/prayer/remind"

        // 遍请 参与列表
        val PRAYER_JOIN_LIST_URL = IP + "/marketing/prayer/joinPage"

        // 遍请 参与列表 统计
        val PRAYER_JOIN_STAT_URL = IP + "/marketing/prayer/joinStat"

        // 遍请 详情（补充信息）
        val PRAYER_DETAIL_URL = IP + "/marketing/prayer/detail"

        // 遍请 提交订单
        val PRAYER_SUBMIT_URL = IP + "/marketing/prayer/orderAdd"



        // 运营
        // 运营首页
        val OPERATE_INDEX_URL = IP + "/oamanage/index"

        // 运营 遍请 列表
        val OPERATE_PRAYER_URL = IP + "/oamanage/prayer/page"

        // 运营 遍请 参与列表
        val OPERATE_PRAYER_LIST_URL = IP + "/oamanage/prayer/joinPage"

        // 运营 遍请 统计
        val OPERATE_PRAYER_STAT_URL = IP + "/oamanage/prayer/joinStat"

        // 运营 遍请 反馈
        val OPERATE_PRAYER_FEEDBACK_URL = IP + "/oamanage/prayer/userFeedback"



        // 埋点上报
        val BROWSE_BEGIN_URL = IP + "/common/buriedBrowseBegin"

        // 埋点
        val BROWSE_END_URL = IP + "/common/buriedBrowseEnd"

        // 旧版页面: 密码登录 注册 找回密码 寺院搜索 经书目录 经书内容
        val LOGIN_PWD_URL = IP + "/auth/pwdLogin"
        /**
         * Still built from IP, so it changes base together with the current endpoints.
         */
        val REGISTER_URL = IP + "/auth/register"
        /**
         * Under /auth like the login paths.
         */
        val FORGET_PASSWORD_URL = IP + "/auth/forgetPwd"
        /**
         * /platform/templeSearch, separate from SEARCH_LIST_URL's /platform/search.
         */
        val TEMPLE_SEARCH_URL = IP + "/platform/templeSearch"
        /**
         * Catalog path next to BOOK_DETAIL_URL's sutraBookDetail under /platform.
         */
        val PRACTICE_CATA_URL = IP + "/platform/sutraBookCatalog"
        /**
         * Content path, the last field built from IP.
         */
        val PRACTICE_CONTENT_URL = IP + "/platform/sutraBookContent"
    }
}
