/*
 * Carries the parameters of one SDK command as public fields with getters and setters: sdkname and
 * sdkcmd, an event name and data, account and chrid, order and payment details, ad settings and
 * share settings. Some accessor pairs are aliases that read and write a field stored under another
 * name. setCmdJson unwraps the command's data object. createOrderNo builds an order number from
 * chrid, the clock and a counter shared by all instances, and stores it on the bean.
 */
package com.raldetia.egret.sdk.bjd;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKBean{
    /**
     * Holds only the nested data object, not the whole command; see setCmdJson.
     */
    public JSONObject cmdJson =null;
    public String sdkname =null;
    public int sdkcmd = 0;
    public String eventname = "";
    public String eventdata = "";

    public String account = "";
    public int chrid = 0;
    private String loginurl = "";

    public int goods_number = 0;
    public int toolprice = 0;
    public int price = 0;
    public String toolname = null;
    public String toolmemo = null;
    public int givegold = 0;
    public String orderno = null;
    public String createorderurl = null;
    public String notifyurl = null;
    public String orderInfo = null;

    public int renderMode = 0;
    public String slotID = "";

    public int shareType = 1;
    public String picPath = "";
    public int imgType = 2;
    public int shareScene = 0;

    public String  title = "";
    public String  contents = "";
    public String  link = "";

    public String getSdkname() {
        return sdkname;
    }
    public void setSdkname(String sdkname) {
        this.sdkname = sdkname;
    }
    public int getSdkcmd() {
        return sdkcmd;
    }
    public void setSdkcmd(int sdkcmd) {
        this.sdkcmd = sdkcmd;
    }
    public String getEventname() {
        return eventname;
    }
    public void setEventname(String eventname) {
        this.eventname = eventname;
    }
    public String getEventdata() {
        return eventdata;
    }
    public void setEventdata(String eventdata) {
        this.eventdata = eventdata;
    }

    public String getAccount() {
        return account;
    }
    public void setAccount(String account) {
        this.account = account;
    }
    public int getChrid() {
        return chrid;
    }
    public void setChrid(int chrid) {
        this.chrid = chrid;
    }
    public String getLoginurl() {
        return loginurl;
    }
    public void setLoginurl(String loginurl) {
        this.loginurl = loginurl;
    }
    public int getGoods_number() {
        return goods_number;
    }
    public void setGoods_number(int goods_number) {
        this.goods_number = goods_number;
    }
    public int getToolprice() {
        return toolprice;
    }
    public void setToolprice(int toolprice) {
        this.toolprice = toolprice;
    }
    public int getPrice() {
        return price;
    }
    public void setPrice(int price) {
        this.price = price;
    }
    public String getToolname() {
        return toolname;
    }
    public void setToolname(String toolname) {
        this.toolname = toolname;
    }
    public String getToolmemo() {
        return toolmemo;
    }
    public void setToolmemo(String toolmemo) {
        this.toolmemo = toolmemo;
    }
    public int getGivegold() {
        return givegold;
    }
    public void setGivegold(int givegold) {
        this.givegold = givegold;
    }
    /**
     * The goods ID is goods_number written as a decimal string; for example, 42 gives "42".
     */
    public String getGoodsID(){
        return goods_number+"";
    }
    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-integer input, and
     * goods_number then keeps its old value.
     */
    public void setGoodsID(String goodsID){
        this.goods_number=Integer.parseInt(goodsID);
    }
    /**
     * Goods name, money and ad type are second names for toolname, price and renderMode, so
     * setting either name changes the same field.
     */
    public String getGoodsname(){
        return this.toolname;
    }

    public void setGoodsname(String goodsname){
        this.toolname=goodsname;
    }

    public int getMoney(){
        return this.price;
    }

    public void setMoney(int money){
        this.price=money;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getCreateorderurl() {
        return this.createorderurl;
    }

    public void setCreateorderurl(String createorderurl) {
        this.createorderurl = createorderurl;
    }

    public String getNotifyurl() {
        return this.notifyurl;
    }

    public void setNotifyURL(String notifyURL) {
        this.notifyurl = notifyURL;
    }

    public String getOrderInfo() {
        return this.orderInfo;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getAdType(){
        return this.renderMode;
    }
    public void setAdType(int adType){
        this.renderMode = adType;
    }

    public String getSlotID(){
        return this.slotID;
    }
    public void setSlotID(String slotID){
        this.slotID = slotID;
    }

    public int getShareType(){
        return this.shareType;
    }
    public void setShareType(int shareType){
        this.shareType = shareType;
    }

    public String getPicPath(){
        return this.picPath;
    }

    public void setPicPath(String picPath){
        this.picPath = picPath;
    }

    public int getImgType(){
        return this.imgType;
    }

    public void setImgType(int imgType){
        this.imgType = imgType;
    }
    public String getTitle(){return this.title;}

    public void setTitle(String title){
        this.title = title;
    }
    public String getContents(){return this.contents;}

    public void setContents(String contents){
        this.contents = contents;
    }
    public String getLink(){return this.link;}

    public void setLink(String link){
        this.link = link;
    }
    public int getShareScene() {
        return shareScene;
    }
    public void setShareScene(int shareScene) {
        this.shareScene = shareScene;
    }

    public JSONObject getCmdJson(){
        return this.cmdJson;
    }

    /**
     * A null argument, or one without data, leaves the previous value. If data is not an object,
     * getJSONObject throws, the stack trace is printed and the previous value stays.
     */
    public void setCmdJson(JSONObject cmdJson){
        if(cmdJson!=null && cmdJson.has("data")) {
            try {
                this.cmdJson = cmdJson.getJSONObject("data");
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shared by every instance. Only its last decimal digit reaches an order number, so that digit
     * cycles from 0 to 9.
     */
    static private int orderCount = 0;
    public String createOrderNo(){
        // Pads chrid to 8 digits and the millisecond clock to 13 digits, then appends the counter
        // mod 10. Example: chrid 1234, clock 123456789 and counter 12 give 00001234 +
        // 0000123456789 + 2. The result is also stored in orderno.
        String ret = String.format("%08d%013d%d",getChrid(),System.currentTimeMillis(),(orderCount++)%10);
        orderno  = ret;
        return ret;
    }
}
