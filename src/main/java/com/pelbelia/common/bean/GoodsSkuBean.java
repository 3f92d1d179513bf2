/*
 * Holds the data for one goods SKU as a large set of flat fields, with a getter and a setter for
 * each field. It implements Android's Parcelable so an instance can be flattened into a Parcel and
 * rebuilt from it. writeToParcel emits every field in one fixed sequence, and the Parcel
 * constructor reads them back in exactly that sequence with matching types. CREATOR hands the
 * framework that constructor. A Parcel carries no field names, so the position of each value is
 * the only contract between writer and reader. No method derives, checks or converts any value;
 * setters store what they receive and getters return it.
 */
package com.pelbelia.common.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The class is mutable and has no synchronization, so a caller holding any reference to an
 * instance sees every setter call made through the others. It does not override equals or
 * hashCode, so two beans with identical fields compare unequal, and a parcel round trip yields a
 * distinct object that is not equal to the source.
 */
public class GoodsSkuBean implements Parcelable {

    /**
     * This is a primitive int, so an unset value reads as 0 rather than null. It is the first
     * value written to the parcel and the first value read back.
     */
    private int sku_id;
    /**
     * Any String field in this class may be null. writeString and readString carry null through a
     * parcel unchanged, so a null sku_name comes back as null and not as an empty string.
     */
    private String sku_name;
    private String sku_no;
    private String sku_spec_format;
    /**
     * give_point is an int while give_redpoint below is a String, and each has its own kind of
     * parcel call. Changing the type of either one means changing the matching write in
     * writeToParcel and the matching read in the Parcel constructor at the same position.
     */
    private int give_point;
    private String give_redpoint;
    private int is_taste;
    private int is_consume;
    /**
     * Price-like values are kept as text, and this class never parses them. A value such as
     * "12.50" therefore comes back from a parcel as exactly "12.50", trailing zero included. Any
     * arithmetic on it belongs to the caller.
     */
    private String price;
    private String market_price;
    private String cost_price;
    private String discount_price;
    private int promotion_type;
    /**
     * start_time and end_time are longs, written and read with the eight-byte long calls. Nothing
     * here checks that end_time falls after start_time.
     */
    private long start_time;
    private long end_time;
    /**
     * Stock is stored exactly as given, negative numbers included. No method in this class ever
     * decrements or adjusts it.
     */
    private int stock;
    private String weight;
    private String volume;
    private int click_num;
    private int sale_num;
    private int collect_num;
    private String sku_image;
    /**
     * This is a single String, not a list. The class never splits or inspects it, so its format is
     * whatever the setter or the parcel supplied.
     */
    private String sku_images;
    /**
     * In the parcel, goods_id comes directly after sku_images, and its slot is an int on both the
     * write side and the read side.
     */
    private int goods_id;
    private int goods_class;
    private String goods_class_name;
    private int goods_attr_class;
    private String goods_attr_name;
    private String goods_name;
    private int site_id;
    private String site_name;
    private int website_id;
    private int category_id;
    /**
     * The three numbered category ids are independent ints. Nothing in this class ties them to
     * category_id or to each other, so setting one leaves the others unchanged.
     */
    private int category_id_1;
    private int category_id_2;
    private int category_id_3;
    private String category_name;
    private int brand_id;
    private String brand_name;
    private String goods_content;
    private int is_own;
    private int goods_state;
    private int verify_state;
    private String verify_state_remark;
    private int goods_stock_alarm;
    private int is_virtual;
    private int virtual_indate;
    private int is_free_shipping;
    private int is_self_pickup;
    private int shipping_template;
    private String goods_spec_format;
    private String goods_attr_format;
    private int is_delete;
    private String introduction;
    private String keywords;
    private String unit;
    private int sort;
    /**
     * create_time and modify_time are longs, like start_time. Both sides of the parcel code place
     * them between sort and commission_rate.
     */
    private long create_time;
    private long modify_time;
    private String commission_rate;
    private String video_url;
    private int discount_id;
    private int seckill_id;
    private int topic_id;
    private int pintuan_id;
    private int bargain_id;
    private String goods_shop_category_ids;
    private int evaluate;
    private int evaluate_shaitu;
    private int evaluate_shipin;
    private int evaluate_zhuiping;
    private String spec_name;
    private int evaluate_haoping;
    private int evaluate_zhongping;
    private int evaluate_chaping;
    private int supplier_id;
    /**
     * max_buy and min_buy are separate ints that no method compares. Setting min_buy to 5 and
     * max_buy to 3 stores both values as given.
     */
    private int max_buy;
    private int min_buy;
    private int supply_goods_id;
    private int supply_sku_id;
    private String fenxiao_price;
    private String price_pattern;
    private String point;
    private String discount_point;
    private String balance;
    private String discount_balance;
    private String red_point;
    private String blue_point;
    private String discount_red_point;
    private String discount_blue_point;
    private String junzheng_ticket;
    private String discount_junzheng_ticket;
    private String point_and_balance;
    private String redpoint_and_balance;
    private String discount_point_and_balance;
    /**
     * Percent values are text here, so "50" and "50.0" remain distinct strings after a parcel
     * round trip.
     */
    private String balance_percent;
    private String balance_redpercent;
    private int site_province_id;
    private int site_city_id;
    private int site_district_id;
    private String site_province_name;
    private String site_city_name;
    private String site_district_name;
    private String goods_labels;
    private int source;
    private int old_source;
    private int source_sku_id;
    private int source_goods_id;
    private String jd_price;
    private int is_new_price;
    private int is_enjoy_card_price;
    private int discount_value;
    private int is_update;
    private int is_old_delete;
    private int is_sync_close;
    private int is_new;
    private int is_handle;
    private String vpd_id;
    private String consume_money;
    private String ded_consume_money;
    private int is_appoint_goods;
    private int is_shop_point;
    private String stock_alarm;
    private int is_default;
    private String pay_type;
    private String sub_diff;
    private int is_technician;
    private int is_verifier;
    private int copy_goods_id;
    private String send_shop_ids;
    private String shop_ids_write_off;
    private String tax_price;
    /**
     * This is a boxed Integer, unlike the int flags around it, so it can hold null for a value
     * that was never supplied. That is why the parcel code uses writeValue and readValue for it
     * instead of writeInt and readInt.
     */
    private Integer is_tax;
    /**
     * This field is boxed like is_tax, can also be null, and is parceled the same tagged way.
     */
    private Integer is_physical_goods;
    private int is_diet_recommend; // 是否参加健康调理方案
    private String diet_recommend_code; // 推荐套餐名称
    /**
     * As an int, this holds only whole numbers: 33 round-trips as 33, and no fractional part can
     * be stored.
     */
    private int diet_recommend_percentage; // 调理百分比
    private String share_profit_sharing; // 所有分成 比值 空格分割
    /**
     * This is the last field written and read. A new field must be added at the same position in
     * both writeToParcel and the Parcel constructor; appending it at the end of both is the
     * simplest way to keep them aligned.
     */
    private String share_belong_shop_profit_sharing; // 归属点

    /**
     * The no-argument constructor leaves every int and long field at 0 and every String and
     * Integer field at null. The setters then fill the fields one at a time, in any order.
     */
    public GoodsSkuBean() {}

    /**
     * Like every getter here, this returns the field directly, with no computation, defaulting or
     * null substitution.
     */
    public int getSku_id() {
        return sku_id;
    }

    /**
     * Like every setter here, this stores the argument as given, with no validation, change
     * notification or effect on any other field.
     */
    public void setSku_id(int sku_id) {
        this.sku_id = sku_id;
    }

    public String getSku_name() {
        return sku_name;
    }

    public void setSku_name(String sku_name) {
        this.sku_name = sku_name;
    }

    /**
     * Returns the stored reference itself. Strings are immutable, so a caller cannot change the
     * bean through the returned value.
     */
    public String getSku_no() {
        return sku_no;
    }

    public void setSku_no(String sku_no) {
        this.sku_no = sku_no;
    }

    public String getSku_spec_format() {
        return sku_spec_format;
    }

    public void setSku_spec_format(String sku_spec_format) {
        this.sku_spec_format = sku_spec_format;
    }

    public int getGive_point() {
        return give_point;
    }

    public void setGive_point(int give_point) {
        this.give_point = give_point;
    }

    public String getGive_redpoint() {
        return give_redpoint;
    }

    public void setGive_redpoint(String give_redpoint) {
        this.give_redpoint = give_redpoint;
    }

    public int getIs_taste() {
        return is_taste;
    }

    public void setIs_taste(int is_taste) {
        this.is_taste = is_taste;
    }

    public int getIs_consume() {
        return is_consume;
    }

    public void setIs_consume(int is_consume) {
        this.is_consume = is_consume;
    }

    /**
     * Returns the raw text. A caller that needs a number must parse it and handle both null and a
     * string that is not numeric.
     */
    public String getPrice() {
        return price;
    }

    /**
     * Any text is accepted, including null and values that are not numeric. writeToParcel sends it
     * exactly as stored.
     */
    public void setPrice(String price) {
        this.price = price;
    }

    public String getMarket_price() {
        return market_price;
    }

    public void setMarket_price(String market_price) {
        this.market_price = market_price;
    }

    public String getCost_price() {
        return cost_price;
    }

    public void setCost_price(String cost_price) {
        this.cost_price = cost_price;
    }

    public String getDiscount_price() {
        return discount_price;
    }

    public void setDiscount_price(String discount_price) {
        this.discount_price = discount_price;
    }

    public int getPromotion_type() {
        return promotion_type;
    }

    public void setPromotion_type(int promotion_type) {
        this.promotion_type = promotion_type;
    }

    /**
     * On an instance built with the no-argument constructor, this returns 0 until setStart_time is
     * called.
     */
    public long getStart_time() {
        return start_time;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public long getEnd_time() {
        return end_time;
    }

    public void setEnd_time(long end_time) {
        this.end_time = end_time;
    }

    public int getStock() {
        return stock;
    }

    /**
     * Any int is accepted. For example, setStock(-1) stores -1, and writeToParcel then sends -1.
     */
    public void setStock(int stock) {
        this.stock = stock;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public int getClick_num() {
        return click_num;
    }

    public void setClick_num(int click_num) {
        this.click_num = click_num;
    }

    public int getSale_num() {
        return sale_num;
    }

    public void setSale_num(int sale_num) {
        this.sale_num = sale_num;
    }

    public int getCollect_num() {
        return collect_num;
    }

    public void setCollect_num(int collect_num) {
        this.collect_num = collect_num;
    }

    public String getSku_image() {
        return sku_image;
    }

    public void setSku_image(String sku_image) {
        this.sku_image = sku_image;
    }

    public String getSku_images() {
        return sku_images;
    }

    /**
     * The string is stored whole. Any structure inside it is neither checked nor preserved
     * separately.
     */
    public void setSku_images(String sku_images) {
        this.sku_images = sku_images;
    }

    public int getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(int goods_id) {
        this.goods_id = goods_id;
    }

    public int getGoods_class() {
        return goods_class;
    }

    public void setGoods_class(int goods_class) {
        this.goods_class = goods_class;
    }

    public String getGoods_class_name() {
        return goods_class_name;
    }

    public void setGoods_class_name(String goods_class_name) {
        this.goods_class_name = goods_class_name;
    }

    public int getGoods_attr_class() {
        return goods_attr_class;
    }

    public void setGoods_attr_class(int goods_attr_class) {
        this.goods_attr_class = goods_attr_class;
    }

    public String getGoods_attr_name() {
        return goods_attr_name;
    }

    public void setGoods_attr_name(String goods_attr_name) {
        this.goods_attr_name = goods_attr_name;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public void setGoods_name(String goods_name) {
        this.goods_name = goods_name;
    }

    public int getSite_id() {
        return site_id;
    }

    public void setSite_id(int site_id) {
        this.site_id = site_id;
    }

    public String getSite_name() {
        return site_name;
    }

    public void setSite_name(String site_name) {
        this.site_name = site_name;
    }

    public int getWebsite_id() {
        return website_id;
    }

    public void setWebsite_id(int website_id) {
        this.website_id = website_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getCategory_id_1() {
        return category_id_1;
    }

    public void setCategory_id_1(int category_id_1) {
        this.category_id_1 = category_id_1;
    }

    public int getCategory_id_2() {
        return category_id_2;
    }

    public void setCategory_id_2(int category_id_2) {
        this.category_id_2 = category_id_2;
    }

    public int getCategory_id_3() {
        return category_id_3;
    }

    public void setCategory_id_3(int category_id_3) {
        this.category_id_3 = category_id_3;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public int getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(int brand_id) {
        this.brand_id = brand_id;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public void setBrand_name(String brand_name) {
        this.brand_name = brand_name;
    }

    public String getGoods_content() {
        return goods_content;
    }

    public void setGoods_content(String goods_content) {
        this.goods_content = goods_content;
    }

    /**
     * Returns the stored int unchanged. This class gives no meaning to particular flag values, and
     * the same holds for the other is_ getters.
     */
    public int getIs_own() {
        return is_own;
    }

    public void setIs_own(int is_own) {
        this.is_own = is_own;
    }

    public int getGoods_state() {
        return goods_state;
    }

    public void setGoods_state(int goods_state) {
        this.goods_state = goods_state;
    }

    public int getVerify_state() {
        return verify_state;
    }

    public void setVerify_state(int verify_state) {
        this.verify_state = verify_state;
    }

    public String getVerify_state_remark() {
        return verify_state_remark;
    }

    public void setVerify_state_remark(String verify_state_remark) {
        this.verify_state_remark = verify_state_remark;
    }

    public int getGoods_stock_alarm() {
        return goods_stock_alarm;
    }

    public void setGoods_stock_alarm(int goods_stock_alarm) {
        this.goods_stock_alarm = goods_stock_alarm;
    }

    public int getIs_virtual() {
        return is_virtual;
    }

    public void setIs_virtual(int is_virtual) {
        this.is_virtual = is_virtual;
    }

    public int getVirtual_indate() {
        return virtual_indate;
    }

    public void setVirtual_indate(int virtual_indate) {
        this.virtual_indate = virtual_indate;
    }

    public int getIs_free_shipping() {
        return is_free_shipping;
    }

    public void setIs_free_shipping(int is_free_shipping) {
        this.is_free_shipping = is_free_shipping;
    }

    public int getIs_self_pickup() {
        return is_self_pickup;
    }

    public void setIs_self_pickup(int is_self_pickup) {
        this.is_self_pickup = is_self_pickup;
    }

    public int getShipping_template() {
        return shipping_template;
    }

    public void setShipping_template(int shipping_template) {
        this.shipping_template = shipping_template;
    }

    public String getGoods_spec_format() {
        return goods_spec_format;
    }

    public void setGoods_spec_format(String goods_spec_format) {
        this.goods_spec_format = goods_spec_format;
    }

    public String getGoods_attr_format() {
        return goods_attr_format;
    }

    public void setGoods_attr_format(String goods_attr_format) {
        this.goods_attr_format = goods_attr_format;
    }

    public int getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(int is_delete) {
        this.is_delete = is_delete;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getModify_time() {
        return modify_time;
    }

    public void setModify_time(long modify_time) {
        this.modify_time = modify_time;
    }

    public String getCommission_rate() {
        return commission_rate;
    }

    public void setCommission_rate(String commission_rate) {
        this.commission_rate = commission_rate;
    }

    public String getVideo_url() {
        return video_url;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getDiscount_id() {
        return discount_id;
    }

    public void setDiscount_id(int discount_id) {
        this.discount_id = discount_id;
    }

    public int getSeckill_id() {
        return seckill_id;
    }

    public void setSeckill_id(int seckill_id) {
        this.seckill_id = seckill_id;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public int getPintuan_id() {
        return pintuan_id;
    }

    public void setPintuan_id(int pintuan_id) {
        this.pintuan_id = pintuan_id;
    }

    public int getBargain_id() {
        return bargain_id;
    }

    public void setBargain_id(int bargain_id) {
        this.bargain_id = bargain_id;
    }

    public String getGoods_shop_category_ids() {
        return goods_shop_category_ids;
    }

    public void setGoods_shop_category_ids(String goods_shop_category_ids) {
        this.goods_shop_category_ids = goods_shop_category_ids;
    }


    public int getEvaluate() {
        return evaluate;
    }

    public void setEvaluate(int evaluate) {
        this.evaluate = evaluate;
    }

    public int getEvaluate_shaitu() {
        return evaluate_shaitu;
    }

    public void setEvaluate_shaitu(int evaluate_shaitu) {
        this.evaluate_shaitu = evaluate_shaitu;
    }

    public int getEvaluate_shipin() {
        return evaluate_shipin;
    }

    public void setEvaluate_shipin(int evaluate_shipin) {
        this.evaluate_shipin = evaluate_shipin;
    }

    public int getEvaluate_zhuiping() {
        return evaluate_zhuiping;
    }

    public void setEvaluate_zhuiping(int evaluate_zhuiping) {
        this.evaluate_zhuiping = evaluate_zhuiping;
    }

    public String getSpec_name() {
        return spec_name;
    }

    public void setSpec_name(String spec_name) {
        this.spec_name = spec_name;
    }


    public int getEvaluate_haoping() {
        return evaluate_haoping;
    }

    public void setEvaluate_haoping(int evaluate_haoping) {
        this.evaluate_haoping = evaluate_haoping;
    }

    public int getEvaluate_zhongping() {
        return evaluate_zhongping;
    }

    public void setEvaluate_zhongping(int evaluate_zhongping) {
        this.evaluate_zhongping = evaluate_zhongping;
    }

    public int getEvaluate_chaping() {
        return evaluate_chaping;
    }

    public void setEvaluate_chaping(int evaluate_chaping) {
        this.evaluate_chaping = evaluate_chaping;
    }


    public int getSupplier_id() {
        return supplier_id;
    }

    public void setSupplier_id(int supplier_id) {
        this.supplier_id = supplier_id;
    }

    public int getMax_buy() {
        return max_buy;
    }

    public void setMax_buy(int max_buy) {
        // There is no check against min_buy; the value is stored even when it is smaller.
        this.max_buy = max_buy;
    }

    public int getMin_buy() {
        return min_buy;
    }

    public void setMin_buy(int min_buy) {
        // There is no check against max_buy or against zero; a value of 0 or less is stored as
        // given.
        this.min_buy = min_buy;
    }

    public int getSupply_goods_id() {
        return supply_goods_id;
    }

    public void setSupply_goods_id(int supply_goods_id) {
        this.supply_goods_id = supply_goods_id;
    }

    public int getSupply_sku_id() {
        return supply_sku_id;
    }

    public void setSupply_sku_id(int supply_sku_id) {
        this.supply_sku_id = supply_sku_id;
    }

    public String getFenxiao_price() {
        return fenxiao_price;
    }

    public void setFenxiao_price(String fenxiao_price) {
        this.fenxiao_price = fenxiao_price;
    }

    public String getPrice_pattern() {
        return price_pattern;
    }

    public void setPrice_pattern(String price_pattern) {
        this.price_pattern = price_pattern;
    }

    public String getPoint() {
        return point;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public String getDiscount_point() {
        return discount_point;
    }

    public void setDiscount_point(String discount_point) {
        this.discount_point = discount_point;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getDiscount_balance() {
        return discount_balance;
    }

    public void setDiscount_balance(String discount_balance) {
        this.discount_balance = discount_balance;
    }

    public String getRed_point() {
        return red_point;
    }

    public void setRed_point(String red_point) {
        this.red_point = red_point;
    }

    public String getBlue_point() {
        return blue_point;
    }

    public void setBlue_point(String blue_point) {
        this.blue_point = blue_point;
    }

    public String getDiscount_red_point() {
        return discount_red_point;
    }

    public void setDiscount_red_point(String discount_red_point) {
        this.discount_red_point = discount_red_point;
    }

    public String getDiscount_blue_point() {
        return discount_blue_point;
    }

    public void setDiscount_blue_point(String discount_blue_point) {
        this.discount_blue_point = discount_blue_point;
    }

    public String getJunzheng_ticket() {
        return junzheng_ticket;
    }

    public void setJunzheng_ticket(String junzheng_ticket) {
        this.junzheng_ticket = junzheng_ticket;
    }

    public String getDiscount_junzheng_ticket() {
        return discount_junzheng_ticket;
    }

    public void setDiscount_junzheng_ticket(String discount_junzheng_ticket) {
        this.discount_junzheng_ticket = discount_junzheng_ticket;
    }

    public String getPoint_and_balance() {
        return point_and_balance;
    }

    public void setPoint_and_balance(String point_and_balance) {
        this.point_and_balance = point_and_balance;
    }

    public String getRedpoint_and_balance() {
        return redpoint_and_balance;
    }

    public void setRedpoint_and_balance(String redpoint_and_balance) {
        this.redpoint_and_balance = redpoint_and_balance;
    }

    public String getDiscount_point_and_balance() {
        return discount_point_and_balance;
    }

    public void setDiscount_point_and_balance(String discount_point_and_balance) {
        this.discount_point_and_balance = discount_point_and_balance;
    }

    public String getBalance_percent() {
        return balance_percent;
    }

    public void setBalance_percent(String balance_percent) {
        this.balance_percent = balance_percent;
    }

    public String getBalance_redpercent() {
        return balance_redpercent;
    }

    public void setBalance_redpercent(String balance_redpercent) {
        this.balance_redpercent = balance_redpercent;
    }

    public int getSite_province_id() {
        return site_province_id;
    }

    public void setSite_province_id(int site_province_id) {
        this.site_province_id = site_province_id;
    }

    public int getSite_city_id() {
        return site_city_id;
    }

    public void setSite_city_id(int site_city_id) {
        this.site_city_id = site_city_id;
    }

    public int getSite_district_id() {
        return site_district_id;
    }

    public void setSite_district_id(int site_district_id) {
        this.site_district_id = site_district_id;
    }

    public String getSite_province_name() {
        return site_province_name;
    }

    public void setSite_province_name(String site_province_name) {
        this.site_province_name = site_province_name;
    }

    public String getSite_city_name() {
        return site_city_name;
    }

    public void setSite_city_name(String site_city_name) {
        this.site_city_name = site_city_name;
    }

    public String getSite_district_name() {
        return site_district_name;
    }

    public void setSite_district_name(String site_district_name) {
        this.site_district_name = site_district_name;
    }

    public String getGoods_labels() {
        return goods_labels;
    }

    public void setGoods_labels(String goods_labels) {
        this.goods_labels = goods_labels;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getOld_source() {
        return old_source;
    }

    public void setOld_source(int old_source) {
        this.old_source = old_source;
    }

    public int getSource_sku_id() {
        return source_sku_id;
    }

    public void setSource_sku_id(int source_sku_id) {
        this.source_sku_id = source_sku_id;
    }

    public int getSource_goods_id() {
        return source_goods_id;
    }

    public void setSource_goods_id(int source_goods_id) {
        this.source_goods_id = source_goods_id;
    }

    public String getJd_price() {
        return jd_price;
    }

    public void setJd_price(String jd_price) {
        this.jd_price = jd_price;
    }

    public int getIs_new_price() {
        return is_new_price;
    }

    public void setIs_new_price(int is_new_price) {
        this.is_new_price = is_new_price;
    }

    public int getIs_enjoy_card_price() {
        return is_enjoy_card_price;
    }

    public void setIs_enjoy_card_price(int is_enjoy_card_price) {
        this.is_enjoy_card_price = is_enjoy_card_price;
    }

    public int getDiscount_value() {
        return discount_value;
    }

    public void setDiscount_value(int discount_value) {
        this.discount_value = discount_value;
    }

    public int getIs_update() {
        return is_update;
    }

    public void setIs_update(int is_update) {
        this.is_update = is_update;
    }

    public int getIs_old_delete() {
        return is_old_delete;
    }

    public void setIs_old_delete(int is_old_delete) {
        this.is_old_delete = is_old_delete;
    }

    public int getIs_sync_close() {
        return is_sync_close;
    }

    public void setIs_sync_close(int is_sync_close) {
        this.is_sync_close = is_sync_close;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_handle() {
        return is_handle;
    }

    public void setIs_handle(int is_handle) {
        this.is_handle = is_handle;
    }

    public String getVpd_id() {
        return vpd_id;
    }

    public void setVpd_id(String vpd_id) {
        this.vpd_id = vpd_id;
    }

    public String getConsume_money() {
        return consume_money;
    }

    public void setConsume_money(String consume_money) {
        this.consume_money = consume_money;
    }

    public String getDed_consume_money() {
        return ded_consume_money;
    }

    public void setDed_consume_money(String ded_consume_money) {
        this.ded_consume_money = ded_consume_money;
    }

    public int getIs_appoint_goods() {
        return is_appoint_goods;
    }

    public void setIs_appoint_goods(int is_appoint_goods) {
        this.is_appoint_goods = is_appoint_goods;
    }

    public int getIs_shop_point() {
        return is_shop_point;
    }

    public void setIs_shop_point(int is_shop_point) {
        this.is_shop_point = is_shop_point;
    }

    public String getStock_alarm() {
        return stock_alarm;
    }

    public void setStock_alarm(String stock_alarm) {
        this.stock_alarm = stock_alarm;
    }

    /**
     * Returns the int as stored. Nothing in this class keeps the flag unique among several SKU
     * beans.
     */
    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public String getPay_type() {
        return pay_type;
    }

    public void setPay_type(String pay_type) {
        this.pay_type = pay_type;
    }

    public String getSub_diff() {
        return sub_diff;
    }

    public void setSub_diff(String sub_diff) {
        this.sub_diff = sub_diff;
    }

    public int getIs_technician() {
        return is_technician;
    }

    public void setIs_technician(int is_technician) {
        this.is_technician = is_technician;
    }

    public int getIs_verifier() {
        return is_verifier;
    }

    public void setIs_verifier(int is_verifier) {
        this.is_verifier = is_verifier;
    }

    public int getCopy_goods_id() {
        return copy_goods_id;
    }

    public void setCopy_goods_id(int copy_goods_id) {
        this.copy_goods_id = copy_goods_id;
    }

    public String getSend_shop_ids() {
        return send_shop_ids;
    }

    public void setSend_shop_ids(String send_shop_ids) {
        this.send_shop_ids = send_shop_ids;
    }

    public String getShop_ids_write_off() {
        return shop_ids_write_off;
    }

    public void setShop_ids_write_off(String shop_ids_write_off) {
        this.shop_ids_write_off = shop_ids_write_off;
    }

    /**
     * tax_price is text, like the other prices, and has no link to is_tax in this class. Setting
     * one leaves the other unchanged.
     */
    public String getTax_price() {
        return tax_price;
    }

    public void setTax_price(String tax_price) {
        this.tax_price = tax_price;
    }

    /**
     * This may return null. Unboxing it, as in int t = getIs_tax(), then throws
     * NullPointerException, so check for null before unboxing.
     */
    public Integer getIs_tax() {
        return is_tax;
    }

    /**
     * null is accepted, and writeToParcel preserves it through writeValue, so the rebuilt bean
     * also holds null.
     */
    public void setIs_tax(Integer is_tax) {
        this.is_tax = is_tax;
    }

    /**
     * As with getIs_tax, the result may be null, and unboxing it into an int throws
     * NullPointerException when it is.
     */
    public Integer getIs_physical_goods() {
        return is_physical_goods;
    }

    /**
     * Accepts null or any Integer. Autoboxing lets a plain int literal such as 1 be passed
     * directly.
     */
    public void setIs_physical_goods(Integer is_physical_goods) {
        this.is_physical_goods = is_physical_goods;
    }

    public int getIs_diet_recommend() {
        return is_diet_recommend;
    }

    public void setIs_diet_recommend(int is_diet_recommend) {
        this.is_diet_recommend = is_diet_recommend;
    }

    public String getDiet_recommend_code() {
        return diet_recommend_code;
    }

    public void setDiet_recommend_code(String diet_recommend_code) {
        this.diet_recommend_code = diet_recommend_code;
    }

    public int getDiet_recommend_percentage() {
        return diet_recommend_percentage;
    }

    /**
     * No range check is made, so 150 or -10 is stored and parceled as given.
     */
    public void setDiet_recommend_percentage(int diet_recommend_percentage) {
        this.diet_recommend_percentage = diet_recommend_percentage;
    }

    public String getShare_profit_sharing() {
        return share_profit_sharing;
    }

    public void setShare_profit_sharing(String share_profit_sharing) {
        this.share_profit_sharing = share_profit_sharing;
    }

    /**
     * Returns the text exactly as stored. Any splitting of it is left to the caller.
     */
    public String getShare_belong_shop_profit_sharing() {
        return share_belong_shop_profit_sharing;
    }

    public void setShare_belong_shop_profit_sharing(String share_belong_shop_profit_sharing) {
        this.share_belong_shop_profit_sharing = share_belong_shop_profit_sharing;
    }

    /**
     * Returning 0 declares that the written values contain no special objects such as file
     * descriptors. Every field is a primitive, a String or an Integer, so no flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed sequence that the Parcel constructor mirrors call for call.
     * Since a Parcel stores values without names, position alone identifies each one. The flags
     * argument is not consulted, so the output is the same whatever flags are passed.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This is slot one, an int. A mismatch anywhere, for example writing sku_name with
        // writeString but reading it with readInt, shifts every later value out of place and fills
        // the rebuilt bean with wrong data.
        dest.writeInt(this.sku_id);
        dest.writeString(this.sku_name);
        dest.writeString(this.sku_no);
        dest.writeString(this.sku_spec_format);
        dest.writeInt(this.give_point);
        dest.writeString(this.give_redpoint);
        dest.writeInt(this.is_taste);
        dest.writeInt(this.is_consume);
        // These four price strings go out consecutively, and the reader takes them back with four
        // readString calls in the same order.
        dest.writeString(this.price);
        dest.writeString(this.market_price);
        dest.writeString(this.cost_price);
        dest.writeString(this.discount_price);
        dest.writeInt(this.promotion_type);
        // Two longs are written in a row, and the reader uses readLong for both. A readInt at
        // either slot would consume only part of the long and misalign everything after it.
        dest.writeLong(this.start_time);
        dest.writeLong(this.end_time);
        dest.writeInt(this.stock);
        dest.writeString(this.weight);
        dest.writeString(this.volume);
        dest.writeInt(this.click_num);
        dest.writeInt(this.sale_num);
        dest.writeInt(this.collect_num);
        dest.writeString(this.sku_image);
        dest.writeString(this.sku_images);
        dest.writeInt(this.goods_id);
        // The int and String writes alternate here, goods_class then goods_class_name then
        // goods_attr_class. The reader must alternate identically, so swapping any two of these
        // lines requires swapping the matching reads.
        dest.writeInt(this.goods_class);
        dest.writeString(this.goods_class_name);
        dest.writeInt(this.goods_attr_class);
        dest.writeString(this.goods_attr_name);
        dest.writeString(this.goods_name);
        dest.writeInt(this.site_id);
        dest.writeString(this.site_name);
        dest.writeInt(this.website_id);
        dest.writeInt(this.category_id);
        dest.writeInt(this.category_id_1);
        dest.writeInt(this.category_id_2);
        dest.writeInt(this.category_id_3);
        dest.writeString(this.category_name);
        dest.writeInt(this.brand_id);
        dest.writeString(this.brand_name);
        dest.writeString(this.goods_content);
        dest.writeInt(this.is_own);
        dest.writeInt(this.goods_state);
        dest.writeInt(this.verify_state);
        dest.writeString(this.verify_state_remark);
        dest.writeInt(this.goods_stock_alarm);
        dest.writeInt(this.is_virtual);
        dest.writeInt(this.virtual_indate);
        dest.writeInt(this.is_free_shipping);
        dest.writeInt(this.is_self_pickup);
        dest.writeInt(this.shipping_template);
        dest.writeString(this.goods_spec_format);
        dest.writeString(this.goods_attr_format);
        dest.writeInt(this.is_delete);
        dest.writeString(this.introduction);
        dest.writeString(this.keywords);
        dest.writeString(this.unit);
        dest.writeInt(this.sort);
        // The second pair of longs in the format, mirrored by two readLong calls in the
        // constructor.
        dest.writeLong(this.create_time);
        dest.writeLong(this.modify_time);
        dest.writeString(this.commission_rate);
        dest.writeString(this.video_url);
        dest.writeInt(this.discount_id);
        dest.writeInt(this.seckill_id);
        dest.writeInt(this.topic_id);
        dest.writeInt(this.pintuan_id);
        dest.writeInt(this.bargain_id);
        dest.writeString(this.goods_shop_category_ids);
        dest.writeInt(this.evaluate);
        dest.writeInt(this.evaluate_shaitu);
        dest.writeInt(this.evaluate_shipin);
        dest.writeInt(this.evaluate_zhuiping);
        dest.writeString(this.spec_name);
        dest.writeInt(this.evaluate_haoping);
        dest.writeInt(this.evaluate_zhongping);
        dest.writeInt(this.evaluate_chaping);
        dest.writeInt(this.supplier_id);
        dest.writeInt(this.max_buy);
        dest.writeInt(this.min_buy);
        dest.writeInt(this.supply_goods_id);
        dest.writeInt(this.supply_sku_id);
        // A long run of Strings starts here and continues through balance_redpercent. The reader
        // repeats the same run with readString, one call for each value.
        dest.writeString(this.fenxiao_price);
        dest.writeString(this.price_pattern);
        dest.writeString(this.point);
        dest.writeString(this.discount_point);
        dest.writeString(this.balance);
        dest.writeString(this.discount_balance);
        dest.writeString(this.red_point);
        dest.writeString(this.blue_point);
        dest.writeString(this.discount_red_point);
        dest.writeString(this.discount_blue_point);
        dest.writeString(this.junzheng_ticket);
        dest.writeString(this.discount_junzheng_ticket);
        dest.writeString(this.point_and_balance);
        dest.writeString(this.redpoint_and_balance);
        dest.writeString(this.discount_point_and_balance);
        dest.writeString(this.balance_percent);
        dest.writeString(this.balance_redpercent);
        // The site ids are ints and the site names that follow are Strings. The reader keeps the
        // three ints before the three names.
        dest.writeInt(this.site_province_id);
        dest.writeInt(this.site_city_id);
        dest.writeInt(this.site_district_id);
        dest.writeString(this.site_province_name);
        dest.writeString(this.site_city_name);
        dest.writeString(this.site_district_name);
        dest.writeString(this.goods_labels);
        dest.writeInt(this.source);
        dest.writeInt(this.old_source);
        dest.writeInt(this.source_sku_id);
        dest.writeInt(this.source_goods_id);
        dest.writeString(this.jd_price);
        dest.writeInt(this.is_new_price);
        dest.writeInt(this.is_enjoy_card_price);
        dest.writeInt(this.discount_value);
        dest.writeInt(this.is_update);
        dest.writeInt(this.is_old_delete);
        dest.writeInt(this.is_sync_close);
        dest.writeInt(this.is_new);
        dest.writeInt(this.is_handle);
        dest.writeString(this.vpd_id);
        dest.writeString(this.consume_money);
        dest.writeString(this.ded_consume_money);
        dest.writeInt(this.is_appoint_goods);
        dest.writeInt(this.is_shop_point);
        dest.writeString(this.stock_alarm);
        dest.writeInt(this.is_default);
        dest.writeString(this.pay_type);
        dest.writeString(this.sub_diff);
        dest.writeInt(this.is_technician);
        dest.writeInt(this.is_verifier);
        dest.writeInt(this.copy_goods_id);
        dest.writeString(this.send_shop_ids);
        dest.writeString(this.shop_ids_write_off);
        dest.writeString(this.tax_price);
        // writeValue records a type tag and then the value, or a null tag alone. It therefore
        // occupies a different layout from writeInt and must be read back with readValue at the
        // same position.
        dest.writeValue(this.is_tax);
        dest.writeValue(this.is_physical_goods);
        // Primitive writes resume after the two tagged values, and the reader switches back to
        // readInt at the same point.
        dest.writeInt(this.is_diet_recommend);
        dest.writeString(this.diet_recommend_code);
        dest.writeInt(this.diet_recommend_percentage);
        dest.writeString(this.share_profit_sharing);
        // This is the final write. The constructor's last read must take this same String, or the
        // trailing fields are lost or misread.
        dest.writeString(this.share_belong_shop_profit_sharing);
    }

    /**
     * Rebuilds an instance by consuming the Parcel in exactly the order writeToParcel wrote it.
     * Each read advances the Parcel's position, so the order of these assignments is itself the
     * format, and it must match the writer line for line.
     */
    public GoodsSkuBean(Parcel in) {
        // This reads the sku_id slot, the first int that writeToParcel wrote.
        this.sku_id = in.readInt();
        this.sku_name = in.readString();
        this.sku_no = in.readString();
        this.sku_spec_format = in.readString();
        this.give_point = in.readInt();
        this.give_redpoint = in.readString();
        this.is_taste = in.readInt();
        this.is_consume = in.readInt();
        this.price = in.readString();
        this.market_price = in.readString();
        this.cost_price = in.readString();
        this.discount_price = in.readString();
        this.promotion_type = in.readInt();
        // Two readLong calls, matching the two writeLong calls for start_time and end_time.
        this.start_time = in.readLong();
        this.end_time = in.readLong();
        this.stock = in.readInt();
        this.weight = in.readString();
        this.volume = in.readString();
        this.click_num = in.readInt();
        this.sale_num = in.readInt();
        this.collect_num = in.readInt();
        this.sku_image = in.readString();
        this.sku_images = in.readString();
        this.goods_id = in.readInt();
        this.goods_class = in.readInt();
        // The String, int, String pattern mirrors the writer at this point. Reordering these three
        // lines alone would hand goods_attr_class's int to readString.
        this.goods_class_name = in.readString();
        this.goods_attr_class = in.readInt();
        this.goods_attr_name = in.readString();
        this.goods_name = in.readString();
        this.site_id = in.readInt();
        this.site_name = in.readString();
        this.website_id = in.readInt();
        this.category_id = in.readInt();
        this.category_id_1 = in.readInt();
        this.category_id_2 = in.readInt();
        this.category_id_3 = in.readInt();
        this.category_name = in.readString();
        this.brand_id = in.readInt();
        this.brand_name = in.readString();
        this.goods_content = in.readString();
        this.is_own = in.readInt();
        this.goods_state = in.readInt();
        this.verify_state = in.readInt();
        this.verify_state_remark = in.readString();
        this.goods_stock_alarm = in.readInt();
        this.is_virtual = in.readInt();
        this.virtual_indate = in.readInt();
        this.is_free_shipping = in.readInt();
        this.is_self_pickup = in.readInt();
        this.shipping_template = in.readInt();
        this.goods_spec_format = in.readString();
        this.goods_attr_format = in.readString();
        this.is_delete = in.readInt();
        this.introduction = in.readString();
        this.keywords = in.readString();
        this.unit = in.readString();
        this.sort = in.readInt();
        // The second long pair, read where writeToParcel placed create_time and modify_time.
        this.create_time = in.readLong();
        this.modify_time = in.readLong();
        this.commission_rate = in.readString();
        this.video_url = in.readString();
        this.discount_id = in.readInt();
        this.seckill_id = in.readInt();
        this.topic_id = in.readInt();
        this.pintuan_id = in.readInt();
        this.bargain_id = in.readInt();
        this.goods_shop_category_ids = in.readString();
        this.evaluate = in.readInt();
        this.evaluate_shaitu = in.readInt();
        this.evaluate_shipin = in.readInt();
        this.evaluate_zhuiping = in.readInt();
        this.spec_name = in.readString();
        this.evaluate_haoping = in.readInt();
        this.evaluate_zhongping = in.readInt();
        this.evaluate_chaping = in.readInt();
        this.supplier_id = in.readInt();
        this.max_buy = in.readInt();
        this.min_buy = in.readInt();
        this.supply_goods_id = in.readInt();
        this.supply_sku_id = in.readInt();
        this.fenxiao_price = in.readString();
        this.price_pattern = in.readString();
        // This is the String run that mirrors the writer's sequence, from point through
        // balance_redpercent.
        this.point = in.readString();
        this.discount_point = in.readString();
        this.balance = in.readString();
        this.discount_balance = in.readString();
        this.red_point = in.readString();
        this.blue_point = in.readString();
        this.discount_red_point = in.readString();
        this.discount_blue_point = in.readString();
        this.junzheng_ticket = in.readString();
        this.discount_junzheng_ticket = in.readString();
        this.point_and_balance = in.readString();
        this.redpoint_and_balance = in.readString();
        this.discount_point_and_balance = in.readString();
        this.balance_percent = in.readString();
        this.balance_redpercent = in.readString();
        this.site_province_id = in.readInt();
        this.site_city_id = in.readInt();
        this.site_district_id = in.readInt();
        this.site_province_name = in.readString();
        this.site_city_name = in.readString();
        this.site_district_name = in.readString();
        this.goods_labels = in.readString();
        this.source = in.readInt();
        this.old_source = in.readInt();
        this.source_sku_id = in.readInt();
        this.source_goods_id = in.readInt();
        this.jd_price = in.readString();
        this.is_new_price = in.readInt();
        this.is_enjoy_card_price = in.readInt();
        this.discount_value = in.readInt();
        this.is_update = in.readInt();
        this.is_old_delete = in.readInt();
        this.is_sync_close = in.readInt();
        this.is_new = in.readInt();
        this.is_handle = in.readInt();
        this.vpd_id = in.readString();
        this.consume_money = in.readString();
        this.ded_consume_money = in.readString();
        this.is_appoint_goods = in.readInt();
        this.is_shop_point = in.readInt();
        this.stock_alarm = in.readString();
        this.is_default = in.readInt();
        this.pay_type = in.readString();
        this.sub_diff = in.readString();
        this.is_technician = in.readInt();
        this.is_verifier = in.readInt();
        this.copy_goods_id = in.readInt();
        this.send_shop_ids = in.readString();
        this.shop_ids_write_off = in.readString();
        this.tax_price = in.readString();
        // Passing null as the class loader works here because the parcel decodes an Integer from
        // its type tag without loading a class. The cast yields either the Integer that was
        // written or null.
        this.is_tax = (Integer) in.readValue(null);
        this.is_physical_goods = (Integer) in.readValue(null);
        // Primitive reads resume, matching the writer's switch back to writeInt after the two
        // tagged values.
        this.is_diet_recommend = in.readInt();
        this.diet_recommend_code = in.readString();
        this.diet_recommend_percentage = in.readInt();
        this.share_profit_sharing = in.readString();
        // This is the last read and consumes the final String written. Nothing else in this bean's
        // format follows it.
        this.share_belong_shop_profit_sharing = in.readString();
    }

    /**
     * The Parcelable framework looks up a public static field with exactly this name to rebuild
     * instances. Creator resolves to Parcelable.Creator because the class implements Parcelable.
     * The object holds no state, so it is shared by all callers.
     */
    public static final Creator<GoodsSkuBean> CREATOR = new Creator<GoodsSkuBean>() {
        @Override
        public GoodsSkuBean createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads from the Parcel's current position
            // onward.
            return new GoodsSkuBean(source);
        }

        @Override
        public GoodsSkuBean[] newArray(int size) {
            // Allocates an array of the requested size with every element null. Callers fill it
            // themselves; a size of 0 gives an empty array.
            return new GoodsSkuBean[size];
        }
    };
}
