/*
 * Holds the string constants that the app's network and image code share. These are the image root
 * and its path segments, the result flags, the request base address, and one query string per
 * server operation. Most operations are named by an "app=...&act=..." pair. BASE_URL ends with
 * "?", so appending a parameter string forms the query; appending LOGIN_PARAMETER, for example,
 * gives the query app=member&act=login.
 */
package syrovel;

public class SyroVel {
    //加载图片的根目录
    public static final String BASE="http://pharmacy.example/";
    public static final String LOGO_PATH="/logo/";
    public static final String POTO_PATH="/poto/";
    public static final String BASE_PATH="/yaoxiaoer";
    //请求网络的结果标识
    public static final String SUCCESS = "true";
    public static final String FAIL ="false";
    /**
     * A third result flag next to SUCCESS and FAIL, with text distinct from both.
     */
    public static final String NETWORK_FAULT ="{DC*vxEDA}_^";
    //加载网络根目录
    public static final String BASE_URL="https://pharmacy.example/buy.php?";
    //登录
    public static final String LOGIN_PARAMETER="app=member&act=login";
    //banner
    public static final String BANNER_PARAMETER="app=ad&act=index";
    //健康提示
    public static final String HEATH_LIST_PARAMETER="app=article&act=index";
    //商品列表
    public static final String GOODS_LIST_PARAMETER="app=goods&act=goods_list";
    //医生列表
    public static final String DOCTOR_LIST_PARAMETER="app=doctor&act=index";
    //个人信息
    public static final String USER_INFO_PARAMETER="app=member&act=member_info";
    //订单
    public static final String ORDER_PARAMETER="app=order";
    //注册
    public static final String REGISTER_PARAMETER="app=member&act=register";
    //健康提示详细信息
    public static final String HEATH_DETAILED_PARAMETER="app=article&act=get_article";
    //查找密码
    public static final String FIND_PARAMETER="app=member&act=findPwd";
    //商品分类列表
    public static final String TABULATION_PARAMETER="app=goods&act=cat_list";
    //修改个人信息
    public static final String CHANGE_INFO_PARAMETER="app=member&act=member_edit";
    /**
     * Uses the same "app=...&act=..." form as the others.
     */
    public static final String GET_NUM_PARAMETER="app=cc&act=index";
    //搜索界面
    public static final String SEARCH_PARAMETER= "app=goods&act=search";
    //订单详细信息
    public static final String ORDER_DETAILED_PARAMETER= "app=order&act=get_info";
    //添加收货地址
    public static final String ADD_ADDRESS_PARAMETER= "app=address&act=add";
    //获取默认收货地址
    public static final String GET_DEFAULT_ADDRESS_PARAMETER= "app=address&act=get_default_addr";
    //修改默认收货地址
    public static final String EDIT_ADDRESS_PARAMETER= "app=address&act=edit";
    //删除默认收货地址
    public static final String DROP_ADDRESS_PARAMETER= "app=address&act=drop";
    //首页推荐列表
    public static final String RECOMMEND_LIST_PARAMETER= "app=goods&act=sale_goods";
    //提交订单
    public static final String SUBMIT_ORDER= "app=order&act=add";
    //获得购物车信息
    public static final String  GET_CART_INFO_PARAMETER= "app=cart";
    //默认信息
    public static final String DEFAULT_USER_INFO="_A{A*BB][123}";
    //加入购物车
    public static final String  JOIN_CART_PARAMETER= "app=cart&act=add";
    //获得购物车中的数据
    public static final String  GET_CART_SUB_PARAMETER= "app=cart&act=get_cart_sub";
    //编辑购物车中的商品
    public static final String  EDIT_CART_PARAMETER= "app=cart&act=edit";
    //清空购物车
    public static final String  DROP_CART_PARAMETER= "app=cart&act=drop";
    //提交意见
    public static final String SUGGEST_PARAMETER="app=member&act=add_reply";
    //获得地区列表
    public static final String AREA_OPENED_PARAMETER="app=open_area&act=index";

    //支持这款产品
    public static final String SAID_PARAMETER="app=member&act=add_said";

    //商品详情
    public static final String GOODSDETAILS_PARAMETER="app=goods&act=goods_details";
    //配送方式
    public static final String SHIPPING_D="3";
    //货到付款
    public static final String COD="3";

    //获得质量评价
    public static final String LEVEL_ORDER="app=order&act=get_eval_level";
    //获得标签评价
    public static final String LABEL_ORDER="app=order&act=get_eval_label";
    //评论
    public static final String ASSESS_ORDER="app=order&act=add_eval";
}
