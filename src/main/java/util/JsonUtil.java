/*
 * Turns server JSON text into the app's info objects and lists. Each method parses its own string
 * with org.json, reads fields by fixed keys with getString, and catches JSONException, printing
 * the stack trace instead of passing it on. What the caller gets on failure depends on the method:
 * list parsers return the entries built before the failure, most single-object parsers return
 * null, and getGoodsDetails and getPageInfo return an object with the unread fields left null. No
 * state is kept, so methods can be called in any order.
 */
package util;

import android.util.Log;

import info.AddressInfo;
import info.AreaInfo;
import info.DoctorInfo;
import info.ExpandAreaInfo;
import info.ExtmInfo;
import info.GoodsDetailsInfo;
import info.GoodsListInfo;
import info.HeathInfo;
import info.LabelInfo;
import info.MainItemInfo;
import info.OrderDetailedInfo;
import info.OrderGoodsInfo;
import info.OrderInfo;
import info.PageInfo;
import info.SUserInfo;
import info.SaidInfo;
import info.ShoppingCartInfo;
import info.ShoppingCartSummaryInfo;
import info.UserInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import viewpager_cycle.ADInfo;

/**
 * No fields, so one instance can serve any number of calls; each method works only on its
 * argument.
 */
public class JsonUtil {

    /**
     * 解析返回结果
     *
     * @return done,msg,retval
     */
    public String[] Judge(String result) {
        // Slots stay null for any key not reached: if done is missing all three are null, and if
        // only retval is missing s[0] and s[1] hold text while s[2] is null.
        String[] s = new String[3];
        try {
            JSONObject object = new JSONObject(result);
            s[0] = object.getString("done");
            s[1] = object.getString("msg");
            s[2] = object.getString("retval");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns the array even after a failure, so callers must check each slot for null before
        // comparing it.
        return s;
    }

    /**
     * 获取分页信息
     *
     * @param pagestr json字符串
     * @return 返回一个含有pageinfo的对象
     */
    public PageInfo getPageInfo(String pagestr) {
        PageInfo info = null;

        try {
            // The PageInfo is created before parsing, so on bad input this returns an empty
            // PageInfo rather than null.
            info = new PageInfo();
            JSONObject object = new JSONObject(pagestr);
            // The paging data sits under a top-level page object; input without it fails here and
            // next_link stays null.
            JSONObject pageObj = object.getJSONObject("page");
            // Only next_link is read; page_count and page_links are never filled by this parser.
            info.setNext_link(pageObj.getString("next_link"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取分类信息
     *
     * @param content 解析后的json字符串
     * @return 存放分类信息的ArrayList
     */
    public ArrayList<MainItemInfo> getTabulation(String content) {
        ArrayList<MainItemInfo> list = new ArrayList<>();
        try {
            // Expects the content to be a bare JSON array of category objects. Each element needs
            // cate_id, cate_name, cat_img and type; the first element missing one ends the loop,
            // and the list keeps the elements before it, e.g. a bad third element leaves two
            // items.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MainItemInfo info = new MainItemInfo(object.getString("cate_id"),
                        object.getString("cate_name"),
                        object.getString("cat_img"),
                        object.getString("type"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The result is never null; an empty list means either no categories or a failure at the
        // first element or in parsing.
        return list;
    }

    /**
     * @param content 解析后的json字符串
     * @return 存放商品信息的list
     */
    public ArrayList<GoodsListInfo> getGoodsList(String content) {
        ArrayList<GoodsListInfo> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(content);
            // goods_list is fetched with getString and parsed a second time into a JSONArray;
            // doctors_list and articles_list below are read the same way.
            JSONArray array = new JSONArray(object.getString("goods_list"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // Passes goods_name before goods_id, then default_image, description, price and
                // medicine_dose; the constructor receives them in exactly this order.
                GoodsListInfo info = new GoodsListInfo(jsonObject.getString("goods_name"),
                        jsonObject.getString("goods_id"),
                        jsonObject.getString("default_image"),
                        jsonObject.getString("description"),
                        jsonObject.getString("price"),
                        jsonObject.getString("medicine_dose"));
                list.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * 解析医生数据
     */
    public ArrayList<DoctorInfo> getDoctorList(String content) {
        ArrayList<DoctorInfo> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(content);
            // Same pattern as getGoodsList, reading the doctors_list key; each doctor needs all
            // seven keys or the loop stops and the list keeps earlier doctors.
            JSONArray array = new JSONArray(object.getString("doctors_list"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                DoctorInfo info = new DoctorInfo(jsonObject.getString("id"),
                        jsonObject.getString("logo"),
                        jsonObject.getString("doctor_name"),
                        jsonObject.getString("grade"),
                        jsonObject.getString("department"),
                        jsonObject.getString("phone_number"),
                        jsonObject.getString("introduction"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析健康文章
     */
    public ArrayList<HeathInfo> getHeathList(String content) {
        ArrayList<HeathInfo> list = new ArrayList<>();
        try {
            JSONObject object = new JSONObject(content);
            JSONArray array = new JSONArray(object.getString("articles_list"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                // The sixth constructor argument is passed as null for every article; only five
                // keys are read per entry from articles_list.
                HeathInfo info = new HeathInfo(jsonObject.getString("article_id"),
                        jsonObject.getString("title"),
                        jsonObject.getString("description"),
                        jsonObject.getString("add_time"),
                        jsonObject.getString("logo"),
                        null);
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析商品详情数据
     */
    public GoodsDetailsInfo getGoodsDetails(String content) {
        // Created before parsing, so the method never returns null; a failure leaves it partly
        // filled.
        GoodsDetailsInfo detailsInfo = new GoodsDetailsInfo();
        try {
            JSONObject object = new JSONObject(content);
            // Scalar fields are set in this order and the first missing key stops the rest, so
            // e.g. a missing indication leaves indication, every field after it and both lists
            // null.
            detailsInfo.setGoods_id(object.getString("goods_id"));
            detailsInfo.setGoods_name(object.getString("goods_name"));
            detailsInfo.setDescription(object.getString("description"));
            detailsInfo.setPrice(object.getString("price"));
            detailsInfo.setKzj_goods_id(object.getString("kzj_goods_id"));
            detailsInfo.setMedicine_dose(object.getString("medicine_dose"));
            detailsInfo.setComponent(object.getString("component"));
            detailsInfo.setIndication(object.getString("indication"));
            detailsInfo.setUsage_dosage(object.getString("usage_dosage"));
            detailsInfo.setContraindication(object.getString("contraindication"));
            detailsInfo.setAnnouncements(object.getString("announcements"));
            detailsInfo.setDrug_interaction(object.getString("drug_interaction"));
            detailsInfo.setPeriod_of_validity(object.getString("period_of_validity"));

            // img is read as text and reparsed; each element is an object whose image_url is
            // collected, in array order.
            JSONArray array1 = new JSONArray(object.getString("img"));
            ArrayList<String> imgs = new ArrayList<>();
            for (int i = 0; i < array1.length(); i++) {
                imgs.add(array1.getJSONObject(i).getString("image_url"));
            }
            // imgs is set before said is parsed, so a bad said array still leaves the images
            // available.
            detailsInfo.setImgs(imgs);

            ArrayList<SaidInfo> list = new ArrayList<>();
            // Each comment entry needs content, time, portrait and user_name; one bad entry
            // discards the whole said list, since setSaid runs only after the loop.
            JSONArray array2 = new JSONArray(object.getString("said"));
            for (int i = 0; i < array2.length(); i++) {
                JSONObject jsonObject = array2.getJSONObject(i);
                SaidInfo info = new SaidInfo(jsonObject.getString("content"),
                        jsonObject.getString("time"),
                        jsonObject.getString("portrait"),
                        jsonObject.getString("user_name"));
                list.add(info);
            }
            detailsInfo.setSaid(list);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailsInfo;
    }

    /**
     * 解析用户信息json字符串
     */
    public UserInfo getUserInfo(String content) {
        UserInfo info = null;
        try {
            JSONObject object = new JSONObject(content);
            // All seven keys are read as constructor arguments before the object exists, so any
            // missing key, e.g. user_checked, leaves info null rather than half filled.
            info = new UserInfo(object.getString("nick_name"),
                    object.getString("portrait"),
                    object.getString("gender"),
                    object.getString("birthday"),
                    object.getString("user_id"),
                    object.getString("sess_id"),
                    object.getString("user_checked"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 解析返回的json，并转成ShoppingCartSummaryInfo对象
     */
    public ShoppingCartSummaryInfo getShoppingCartSummaryInfo(String content) {
        ShoppingCartSummaryInfo summaryInfo = null;
        try {
            JSONObject object = new JSONObject(content);
            // Both quantity and amount must be present, otherwise the result is null; the values
            // stay strings, with no number parsing.
            summaryInfo = new ShoppingCartSummaryInfo(object.getString("quantity"), object.getString("amount"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return summaryInfo;
    }

    /**
     * 获取购物车全部信息
     */
    public ArrayList<ShoppingCartInfo> getShoppingCartInfo(String content) {
        ArrayList<ShoppingCartInfo> list = new ArrayList<>();
        try {
            // content must be a bare JSON array of cart lines, not an object wrapping one.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Every item starts with the first argument false; the parser never reads that
                // value from JSON.
                ShoppingCartInfo info = new ShoppingCartInfo(
                        false,
                        object.getString("rec_id"),
                        object.getString("goods_id"),
                        object.getString("goods_name"),
                        object.getString("price"),
                        object.getString("quantity"),
                        object.getString("goods_image"),
                        object.getString("medicine_dose"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据json字符串获取areainfo对象
     */
    public ArrayList<AreaInfo> getAreaInfoList(String content) {
        ArrayList<AreaInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Bare array of area objects; each needs comm_id, comm_name, store_id and
                // is_check, passed in the same order as the AreaInfo constructor takes them.
                AreaInfo info = new AreaInfo(object.getString("comm_id"), object.getString("comm_name"), object.getString("store_id"), object.getString("is_check"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 根据json字符串获取addressinfo对象列表
     */
    public ArrayList<AddressInfo> getAddressInfoList(String content) {
        ArrayList<AddressInfo> list = new ArrayList<>();
        // Writes the whole input to the Android log under tag address--->s, at info level, before
        // any parsing.
        Log.i("address--->s", content);
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // The key order here must match AddressInfo's constructor; getAddressInfo below
                // reads the same eight keys in the same order for a single object.
                AddressInfo info = new AddressInfo(
                        object.getString("addr_id"),
                        object.getString("user_id"),
                        object.getString("consignee"),
                        object.getString("address"),
                        object.getString("phone_mob"),
                        object.getString("comm_id"),
                        object.getString("is_default"),
                        object.getString("comm_name"));
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 从json中获得地址对象
     */
    public AddressInfo getAddressInfo(String content) {
        AddressInfo info = null;
        try {
            JSONObject object = new JSONObject(content);
            // Same eight keys as the list version, but content is a single object; any missing key
            // leaves the result null.
            info = new AddressInfo(
                    object.getString("addr_id"),
                    object.getString("user_id"),
                    object.getString("consignee"),
                    object.getString("address"),
                    object.getString("phone_mob"),
                    object.getString("comm_id"),
                    object.getString("is_default"),
                    object.getString("comm_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 获取订单列表
     *
     * @param content 解析后的订单列表json字符串
     * @return 返回ArrayList<OrderInfo>对象
     */
    public ArrayList<OrderInfo> getOrderList(String content) {
        ArrayList<OrderInfo> list = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // Unlike goods_list above, orders is taken with getJSONArray, so it must be a real
            // JSON array; a string holding array text fails here and yields an empty list.
            JSONArray array = jsonObject.getJSONArray("orders");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Sixteen keys per order, ending with has_eval; getOrderDetailed builds the same
                // OrderInfo from order_info but passes "0" for that last argument instead of
                // reading it.
                OrderInfo info = new OrderInfo(
                        object.getString("order_id"),
                        object.getString("order_sn"),
                        object.getString("buyer_id"),
                        object.getString("buyer_name"),
                        object.getString("buyer_email"),
                        object.getString("status"),
                        object.getString("add_time"),
                        object.getString("payment_id"),
                        object.getString("payment_name"),
                        object.getString("payment_code"),
                        object.getString("goods_amount"),
                        object.getString("discount"),
                        object.getString("order_amount"),
                        object.getString("postscript"),
                        object.getString("finished_time"),
                        object.getString("has_eval")
                );
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 解析广告ADInfo数据
     */
    public ArrayList<ADInfo> getADList(String content) {
        ArrayList<ADInfo> infos = new ArrayList<>();
        try {
            // Top-level array of adverts, each with title, link and logo, turned into ADInfo
            // objects from the viewpager_cycle package.
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ADInfo info = new ADInfo(
                        object.getString("title"),
                        object.getString("link"),
                        object.getString("logo")
                );
                infos.add(info);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return infos;
    }

    /**
     * 从返回结果中获取order_id
     */
    public String getOrderId(String content) {
        String s = null;
        try {
            JSONObject object = new JSONObject(content);
            // Returns null if content is not an object or has no order_id.
            s = object.getString("order_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 获取订单详细情况
     */
    public OrderDetailedInfo getOrderDetailed(String content) {
        // Result stays null unless all three sections and every goods line parse, so the caller
        // gets a whole order or nothing.
        OrderDetailedInfo detailedInfo = null;
        ArrayList<OrderGoodsInfo> list = new ArrayList<>();
        try {
            JSONObject total = new JSONObject(content);

            // All three sections are fetched first; a missing order_info, goods_list or extm_info
            // aborts before any object is built, and goods_list must be a real array since
            // getJSONArray is used.
            JSONObject orderInfo = total.getJSONObject("order_info");
            JSONArray goodsList = total.getJSONArray("goods_list");
            JSONObject extmInfo = total.getJSONObject("extm_info");

            // Field order mirrors getOrderList, key for key, through finished_time.
            OrderInfo info = new OrderInfo(
                    orderInfo.getString("order_id"),
                    orderInfo.getString("order_sn"),
                    orderInfo.getString("buyer_id"),
                    orderInfo.getString("buyer_name"),
                    orderInfo.getString("buyer_email"),
                    orderInfo.getString("status"),
                    orderInfo.getString("add_time"),
                    orderInfo.getString("payment_id"),
                    orderInfo.getString("payment_name"),
                    orderInfo.getString("payment_code"),
                    orderInfo.getString("goods_amount"),
                    orderInfo.getString("discount"),
                    orderInfo.getString("order_amount"),
                    orderInfo.getString("postscript"),
                    orderInfo.getString("finished_time"),
                    "0"
            );
            for (int i = 0; i < goodsList.length(); i++) {
                JSONObject object = goodsList.getJSONObject(i);
                // Each goods line needs all eight keys; one bad line discards the whole order,
                // since the list is only handed over at the end.
                OrderGoodsInfo goodsInfo = new OrderGoodsInfo(
                        object.getString("rec_id"),
                        object.getString("order_id"),
                        object.getString("goods_id"),
                        object.getString("goods_name"),
                        object.getString("price"),
                        object.getString("quantity"),
                        object.getString("goods_image"),
                        object.getString("medicine_dose")
                );
                list.add(goodsInfo);
            }

            // extm_info supplies consignee, address, phone and shipping fields plus the community
            // id and name.
            ExtmInfo info1 = new ExtmInfo(
                    extmInfo.getString("order_id"),
                    extmInfo.getString("consignee"),
                    extmInfo.getString("address"),
                    extmInfo.getString("phone_mob"),
                    extmInfo.getString("shipping_id"),
                    extmInfo.getString("shipping_name"),
                    extmInfo.getString("shipping_fee"),
                    extmInfo.getString("comm_id"),
                    extmInfo.getString("comm_name")
            );
            detailedInfo = new OrderDetailedInfo(info, list, info1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return detailedInfo;
    }

    /**
     * 对用户基本的信息进行解析
     */
    public SUserInfo getSUserInfo(String content) {
        SUserInfo info = null;
        try {
            JSONObject object = new JSONObject(content);
            // Reads five of the seven keys getUserInfo uses, leaving out sess_id and user_checked;
            // any missing key gives null.
            info = new SUserInfo(
                    object.getString("nick_name"),
                    object.getString("portrait"),
                    object.getString("gender"),
                    object.getString("birthday"),
                    object.getString("user_id")
            );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return info;
    }

    /**
     * 从返回结果中获取用户头像
     */
    public String getPortrait(String content) {
        String s = null;
        try {
            JSONObject object = new JSONObject(content);
            // null when portrait is missing or content is not a JSON object.
            s = object.getString("portrait");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * 从返回结果中获取电话号码
     */
    public String getPhone(String content) {
        String s = null;
        try {
            JSONObject object = new JSONObject(content);
            // Reads the phone_number key from a top-level object; null on failure.
            s = object.getString("phone_number");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Bare array of areas, each with area_name and img_url; a failure keeps the areas read before
     * it.
     */
    public ArrayList<ExpandAreaInfo> getExpandAreaInfoList(String content) {
        ArrayList<ExpandAreaInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                ExpandAreaInfo info = new ExpandAreaInfo(
                        object.getString("area_name"),
                        object.getString("img_url")
                );
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Bare array of labels with label_id, label_name and label_order; label_order is kept as a
     * string, so sorting by it would compare text, e.g. "10" before "9".
     */
    public ArrayList<LabelInfo> getLabelList(String content) {
        ArrayList<LabelInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                LabelInfo info = new LabelInfo(
                        object.getString("label_id"),
                        object.getString("label_name"),
                        object.getString("label_order")
                );
                list.add(info);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
}
