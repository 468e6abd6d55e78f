/*
 * Holds one deployment's settings as a serializable bean: display strings, card settings, boolean
 * feature switches and an eschool version string. The id field is the key for most derived
 * answers: each edition check compares it with a fixed string, and the group checks, getRegionId
 * and getShortId build on those checks or on id directly. Card length follows from cardName, and
 * the version checks are prefix tests on eschoolVersion. Nothing is computed when a setter runs,
 * so every derived value reflects the fields as they stand at the moment it is called.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

public class SystemInfo implements Serializable {
	private static final long serialVersionUID = 3196493263577173520L;
	/**
	 * Edition key; the edition methods match it exactly and case-sensitively, so a different case
	 * or a trailing space matches no edition.
	 */
	private String id;
	private String name;
	private String fullName;
	private String logoPic;
	private String logoFlash;
	private String description;
	private String supportLogoPic;
	private String cardName;
	private boolean cardSystemUnique;
	private boolean isAdcServiceEnable;
	private boolean isHomeWorkEndDateVisible;
	private boolean isAdcParentImportEnable;
	private boolean isPayPhoneUsed;
	private boolean isSubDatabaseUsed;
	private boolean isSmsContentUnvisible;
	private boolean isStudentNameModifyLimit;
	private boolean isMessageSignatureVisible;
	private boolean contextMenuForbid;
	private boolean isPhoneVerifyCodeUsed;
	private boolean isTeacherAddLimit;
	private boolean virtualCenter;
	private boolean isOpenPlatFromEnable;
	/**
	 * Read only through prefix tests; while null, every isEschool check returns false.
	 */
	private String eschoolVersion;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Drops the last four characters, the length of "etoh", without checking that the id ends with
	 * it: "aspetoh" gives "asp", while "abc" throws StringIndexOutOfBoundsException and a null id
	 * throws NullPointerException.
	 */
	public String getShortId() {
		return this.id.substring(0, this.id.length() - "etoh".length());
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFullName() {
		return this.fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLogoPic() {
		return this.logoPic;
	}

	public void setLogoPic(String logoPic) {
		this.logoPic = logoPic;
	}

	public String getLogoFlash() {
		return this.logoFlash;
	}

	public void setLogoFlash(String logoFlash) {
		this.logoFlash = logoFlash;
	}

	public String getSupportLogoPic() {
		return this.supportLogoPic;
	}

	public void setSupportLogoPic(String supportLogoPic) {
		this.supportLogoPic = supportLogoPic;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCardName() {
		return this.cardName;
	}

	public void setCardName(String cardName) {
		this.cardName = cardName;
	}

	public boolean isCardSystemUnique() {
		return this.cardSystemUnique;
	}

	public void setCardSystemUnique(boolean cardSystemUnique) {
		this.cardSystemUnique = cardSystemUnique;
	}

	/**
	 * Returns 18 only when isUsingFujianCard holds; any other cardName, including null, gives 20.
	 */
	public int getCardLength() {
		return isUsingFujianCard() ? 18 : 20;
	}

	public boolean isUsingFujianCard() {
		// The literal is the receiver, so a null cardName yields false rather than an exception.
		return "平安卡".equals(this.cardName);
	}

	public boolean isAspEdition() {
		// Like every edition check here, equals is called on the literal, so a null id simply
		// gives false.
		return "aspetoh".equals(this.id);
	}

	public boolean isEtcEdition() {
		return "etcetoh".equals(this.id);
	}

	public boolean isXinjiangEdition() {
		return "xjetoh".equals(this.id);
	}

	public boolean isSxCmEdition() {
		return "sxcmetoh".equals(this.id);
	}

	public boolean isZjkEdition() {
		return "zjketoh".equals(this.id);
	}

	public boolean isFujianEdition() {
		return "fjetoh".equals(this.id);
	}

	public boolean isSichuanEdition() {
		return "scetoh".equals(this.id);
	}

	public boolean isChongqingEdition() {
		return "cqetoh".equals(this.id);
	}

	public boolean isNingxiaEdition() {
		return "nxetoh".equals(this.id);
	}

	public boolean isSxTelecomEdition() {
		return "sxtcetoh".equals(this.id);
	}

	public boolean isSnPlatformEdition() {
		return "snpfetoh".equals(this.id);
	}

	public boolean isHunanTelecomEdition() {
		return "hntcetoh".equals(this.id);
	}

	public boolean isHaerbinEdition() {
		return "hrbetoh".equals(this.id);
	}

	public boolean isFoshanChanChengEdition() {
		return "fsccetoh".equals(this.id);
	}

	public boolean isEdu88Edition() {
		return "eduetoh".equals(this.id);
	}

	public boolean isGdQyEdition() {
		return "gdyqetoh".equals(this.id);
	}

	public boolean is139Edition() {
		// True for any of the three 139 ids, for example "139demoetoh".
		return (is139zjEdition()) || (is139ynEdition()) || (is139demoEdition());
	}

	public boolean is139zjEdition() {
		return "139zjetoh".equals(this.id);
	}

	public boolean is139ynEdition() {
		return "139ynetoh".equals(this.id);
	}

	public boolean is139demoEdition() {
		return "139demoetoh".equals(this.id);
	}

	public boolean isHubeiEdition() {
		return "hbetoh".equals(this.id);
	}

	public boolean isExtEdition() {
		// Fourteen checks joined by or; the Sichuan, Fujian, SxCm and GdQy ids are not among them,
		// so those editions return false here.
		return (isAspEdition()) || (isEtcEdition()) || (isXinjiangEdition()) || (isZjkEdition())
				|| (isSxTelecomEdition()) || (isNingxiaEdition()) || (isHunanTelecomEdition())
				|| (isHaerbinEdition()) || (isFoshanChanChengEdition()) || (isChongqingEdition())
				|| (isEdu88Edition()) || (is139Edition()) || (isHubeiEdition()) || (isSnPlatformEdition());
	}

	public boolean isJxqEdition() {
		// True for the Etc, Zjk and Sichuan ids; of these, only Sichuan also counts for
		// isJxqMultiProvinceEdition.
		return (isEtcEdition()) || (isZjkEdition()) || (isSichuanEdition());
	}

	public boolean isJxqMultiProvinceEdition() {
		return isSichuanEdition();
	}

	public boolean isVirtualCenter() {
		return this.virtualCenter;
	}

	public void setVirtualCenter(boolean virtualCenter) {
		this.virtualCenter = virtualCenter;
	}

	public String getEschoolVersion() {
		return this.eschoolVersion;
	}

	public boolean isEschoolV1() {
		if (this.eschoolVersion == null)
			return false;
		return this.eschoolVersion.startsWith("1.");
	}

	public boolean isEschoolV2() {
		if (this.eschoolVersion == null)
			return false;
		return this.eschoolVersion.startsWith("2.");
	}

	/**
	 * Prefix test on the raw string, so "2.0" and "2.05" both match, and any such value also
	 * satisfies isEschoolV2.
	 */
	public boolean isEschoolV20() {
		if (this.eschoolVersion == null)
			return false;
		return this.eschoolVersion.startsWith("2.0");
	}

	/**
	 * "2.5.1" passes this check and isEschoolV2 but not isEschoolV20.
	 */
	public boolean isEschoolV25() {
		if (this.eschoolVersion == null)
			return false;
		return this.eschoolVersion.startsWith("2.5");
	}

	public boolean isShanxiTelcomMode() {
		// Five editions share this mode: SxTelecom, Ningxia, HunanTelecom, Hubei and SnPlatform.
		return (isSxTelecomEdition()) || (isNingxiaEdition()) || (isHunanTelecomEdition()) || (isHubeiEdition())
				|| (isSnPlatformEdition());
	}

	public void setEschoolVersion(String eschoolVersion) {
		this.eschoolVersion = eschoolVersion;
	}

	public boolean isAdcServiceEnable() {
		return this.isAdcServiceEnable;
	}

	public void setAdcServiceEnable(boolean isAdcServiceEnable) {
		this.isAdcServiceEnable = isAdcServiceEnable;
	}

	public boolean isHomeWorkEndDateVisible() {
		return this.isHomeWorkEndDateVisible;
	}

	public void setHomeWorkEndDateVisible(boolean isHomeWorkEndDateVisible) {
		this.isHomeWorkEndDateVisible = isHomeWorkEndDateVisible;
	}

	public boolean isAdcParentImportEnable() {
		return this.isAdcParentImportEnable;
	}

	public void setAdcPrarentImportEnable(boolean isAdcParentImportEnable) {
		this.isAdcParentImportEnable = isAdcParentImportEnable;
	}

	public boolean isSubDatabaseUsed() {
		return this.isSubDatabaseUsed;
	}

	public void setSubDatabaseUsed(boolean isSubDatabaseUsed) {
		this.isSubDatabaseUsed = isSubDatabaseUsed;
	}

	public boolean isPayPhoneUsed() {
		return this.isPayPhoneUsed;
	}

	public void setPayPhoneUsed(boolean isPayPhoneUsed) {
		this.isPayPhoneUsed = isPayPhoneUsed;
	}

	public boolean isSmsContentUnvisible() {
		return this.isSmsContentUnvisible;
	}

	public void setSmsContentUnvisible(boolean isSmsContentUnvisible) {
		this.isSmsContentUnvisible = isSmsContentUnvisible;
	}

	public boolean isStudentNameModifyLimit() {
		return this.isStudentNameModifyLimit;
	}

	public void setStudentNameModifyLimit(boolean isStudentNameModifyLimit) {
		this.isStudentNameModifyLimit = isStudentNameModifyLimit;
	}

	public boolean isMessageSignatureVisible() {
		return this.isMessageSignatureVisible;
	}

	public void setMessageSignatureVisible(boolean isMessageSignatureVisible) {
		this.isMessageSignatureVisible = isMessageSignatureVisible;
	}

	public boolean isContextMenuForbid() {
		return this.contextMenuForbid;
	}

	public void setContextMenuForbid(boolean contextMenuForbid) {
		this.contextMenuForbid = contextMenuForbid;
	}

	public boolean isPhoneVerifyCodeUsed() {
		return this.isPhoneVerifyCodeUsed;
	}

	public void setPhoneVerifyCodeUsed(boolean isPhoneVerifyCodeUsed) {
		this.isPhoneVerifyCodeUsed = isPhoneVerifyCodeUsed;
	}

	public boolean isTeacherAddLimit() {
		return this.isTeacherAddLimit;
	}

	public void setTeacherAddLimit(boolean isTeacherAddLimit) {
		this.isTeacherAddLimit = isTeacherAddLimit;
	}

	/**
	 * Walks the edition checks in order and returns the six-digit code of the first match; several
	 * ids share a code, for example the asp, edu and 139zj ids all give "330000". Ids with no
	 * branch here, such as the GdQy and 139demo ids or a null id, fall through to "000000".
	 */
	public String getRegionId() {
		if (isAspEdition())
			return "330000";
		if (isEtcEdition())
			return "370000";
		if (isXinjiangEdition())
			return "650000";
		if (isSxCmEdition())
			return "140000";
		if (isZjkEdition())
			return "130000";
		if (isFujianEdition())
			return "350000";
		if (isSichuanEdition())
			return "510000";
		if (isChongqingEdition())
			return "500000";
		if (isNingxiaEdition())
			return "640000";
		if (isSxTelecomEdition())
			return "610000";
		if (isHunanTelecomEdition())
			return "430000";
		if (isHaerbinEdition())
			return "230000";
		if (isFoshanChanChengEdition())
			return "440000";
		if (isEdu88Edition())
			return "330000";
		if (is139zjEdition())
			return "330000";
		if (is139ynEdition())
			return "530000";
		if (isHubeiEdition())
			return "420000";
		if (isSnPlatformEdition()) {
			return "610000";
		}
		return "000000";
	}

	public boolean isOpenPlatFromEnable() {
		return this.isOpenPlatFromEnable;
	}

	public void setOpenPlatFromEnable(boolean isOpenPlatFromEnable) {
		this.isOpenPlatFromEnable = isOpenPlatFromEnable;
	}
}
