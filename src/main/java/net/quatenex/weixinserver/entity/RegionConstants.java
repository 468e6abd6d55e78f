package net.quatenex.weixinserver.entity;

/**
 * Groups region codes as six-digit strings in a holder that cannot be instantiated; province-level
 * codes end in "0000".
 */
public class RegionConstants {

	
	/**
	 * The private constructor blocks instantiation; the class is used only for its static
	 * constants.
	 */
	private RegionConstants(){};
	
	/**直辖市**/
	//直辖市：北京，天津，上海，重庆
	
	public static final String PROVINCE_CHONGQING = "500000";

	
	/**省**/
	//行政省：河北，山西，辽宁，吉林，黑龙江，江苏，浙江，安徽，福建
	public static final String PROVINCE_HEBEI = "130000";
	public static final String PROVINCE_SHANXI = "140000";
	public static final String PROVINCE_HEILONGJIANG = "230000";
	public static final String PROVINCE_ZHEJIANG = "330000";
	public static final String PROVINCE_FUJIAN = "350000";
	
	public static final String PROVINCE_SHANDONG = "370000";//山东
	public static final String PROVINCE_HUBEI = "420000";//湖北
	public static final String PROVINCE_HUNAN = "430000";//湖南
	public static final String PROVINCE_GUANGDONG = "440000";//广东
	public static final String PROVINCE_SICHUAN = "510000";//四川
	public static final String PROVINCE_YUNNAN = "530000";//云南
	public static final String PROVINCE_XIZANG = "540000";//西藏
	public static final String PROVINCE_SHAN3XI = "610000";//陕西
	public static final String PROVINCE_NINGXIA = "640000";//宁夏
	public static final String PROVINCE_XINJIANG = "650000";//新疆
	
	/**地级市**/
	public static final String CITY_HEBEI_ZHANGJIAKOU = "130700";
	public static final String CITY_HEBEI_CANGZHOU = "130900";
	public static final String CITY_HEBEI_LANGFANG = "131000";

}
