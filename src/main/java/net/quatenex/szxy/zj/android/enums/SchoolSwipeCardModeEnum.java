/*
 * Maps codes 1 and 2 to CONTACT and DISTANCE with Chinese descriptions, falling back to CONTACT
 * for unknown codes.
 */
package net.quatenex.szxy.zj.android.enums;

/**
 * <p>描述：学校刷卡方式</p>
 */
public enum SchoolSwipeCardModeEnum {
    
    /** 接触式-接触式刷卡话机 */
    CONTACT(1),
    
    /** 远距离-远距离红外线感应刷卡设备 */
    DISTANCE(2);
    
    private int value = 0;

    private SchoolSwipeCardModeEnum(int value) {
        this.value = value;
    }

    /**
     * Never returns null: any code other than 2, such as 0 or 3, gives CONTACT, just like code 1.
     */
    public static SchoolSwipeCardModeEnum valueOf(int value) {
        switch (value) {
        case 1:
            return CONTACT;
        case 2:
            return DISTANCE;
        default:
            return CONTACT;
        }
    }

    public String getDescription() {
        String description = "";
        switch (this) {
        case CONTACT:
            description = "接触式刷卡话机";
            break;
        case DISTANCE:
            description =  "远距离红外线感应刷卡设备";
            break;
        default:
            description = "接触式刷卡话机";
        }

        return description;
    }

    @Override
    public String toString() {
        return getDescription();
    }

    /**
     * An overload, not an override of Object.equals: it is used only when the argument's declared
     * type is this enum, and null gives false.
     */
    public boolean equals(SchoolSwipeCardModeEnum schoolSwipeCardModeEnum) {
        if (schoolSwipeCardModeEnum == null) {
            return false;
        } else {
            return this.value == schoolSwipeCardModeEnum.value;
        }
    }

    public boolean equals(int value) {
        return (this.value == value);
    }

    public int getValue() {
        return value;
    }
}
