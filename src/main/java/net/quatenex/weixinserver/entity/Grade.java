package net.quatenex.weixinserver.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * 年级对象
 */
public class Grade implements Serializable{

	/**
	 * Changing this breaks deserialization of previously serialized Grade instances.
	 */
	private static final long serialVersionUID = 2286985948000899903L;

	private String id;
	/**
	 * 学段
	 */
    private GradeSection section;
    /**
     * 学段
     */
    private String strSection;
    /**
     * Set independently of classList; nothing here keeps the flag consistent with the list
     * contents.
     */
    private boolean hasClass;  //是否有班级
    /**
     * Class here refers to the type in this package if one exists, otherwise java.lang.Class; the
     * list is stored and returned by reference.
     */
    private List<Class> classList; //班级列表
    
    /**
     * 年级名称
     */
    private String name;
	/**
     * 所属学校
     */
	private String schoolId;
	/**
	 * 年级老师id
	 */
	private String teacherId;
	
	/**
	 * 副班主任id 多值以逗号隔开
	 */
	private String viceTeacherId;
	/**
	 * 显示顺序
	 */
	private int displayOrder;
	/**
	 * 早上上课节数
	 */
	private int amLessonCount;
	/**
	 * 下午上课节数
	 */
	private int pmLessonCount;
	/**
	 * 晚上上课节数
	 */
	private int nightLessonCount;
    /**
     * 开学年份
     */
    private int openYear;
    /**
     * Text forms of numeric fields are kept separately and never derived from or synced with their
     * int counterparts.
     */
    private String strOpenYear;
    /**
     * 年级结构 为字典表值
     */
    private int structure;
    private String strStructure;
    /**
     * 创建时间
     */
    private Date creationTime;
    private String strAmLessonCount;
    private String strNightLessonCount;
    private String strPmLessonCount;
    
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * No matching setter exists, so strSection stays null unless set through reflection or
	 * deserialization.
	 */
	public String getStrSection() {
		return strSection;
	}
	
	/**
	 * @return the section
	 */
	public GradeSection getSection() {
		return section;
	}
	/**
	 * @param section the section to set
	 */
	public void setSection(GradeSection section) {
		this.section = section;
	}
	/**
	 * @param section the section to set
	 */
	public void setSection(int section) {
		// Unknown section codes, such as 0, become GradeSection.OTHER through
		// GradeSection.valueOf.
		this.section = GradeSection.valueOf(section);
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the schoolId
	 */
	public String getSchoolId() {
		return schoolId;
	}
	/**
	 * @param schoolId the schoolId to set
	 */
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	
	/**
	 * @return the teacherId
	 */
	public String getTeacherId() {
		return teacherId;
	}
	/**
	 * @param teacherId the teacherId to set
	 */
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	/**
	 * @return the displayOrder
	 */
	public int getDisplayOrder() {
		return displayOrder;
	}
	/**
	 * @param displayOrder the displayOrder to set
	 */
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	/**
	 * @return the amLessonCount
	 */
	public int getAmLessonCount() {
		return amLessonCount;
	}
	/**
	 * @param amLessonCount the amLessonCount to set
	 */
	public void setAmLessonCount(int amLessonCount) {
		this.amLessonCount = amLessonCount;
	}
	/**
	 * @return the nightLessonCount
	 */
	public int getNightLessonCount() {
		return nightLessonCount;
	}
	/**
	 * @param nightLessonCount the nightLessonCount to set
	 */
	public void setNightLessonCount(int nightLessonCount) {
		this.nightLessonCount = nightLessonCount;
	}
	/**
	 * @return the pmLessonCount
	 */
	public int getPmLessonCount() {
		return pmLessonCount;
	}
	/**
	 * @param pmLessonCount the pmLessonCount to set
	 */
	public void setPmLessonCount(int pmLessonCount) {
		this.pmLessonCount = pmLessonCount;
	}
	/**
	 * @return the openYear
	 */
	public int getOpenYear() {
		return openYear;
	}
	/**
	 * @param openYear the openYear to set
	 */
	public void setOpenYear(int openYear) {
		this.openYear = openYear;
	}
	/**
	 * @return the structure
	 */
	public int getStructure() {
		return structure;
	}
	/**
	 * @param structure the structure to set
	 */
	public void setStructure(int structure) {
		this.structure = structure;
	}
	
	/**
	 * @return the strAmLessonCount
	 */
	public String getStrAmLessonCount() {
		return strAmLessonCount;
	}
	/**
	 * @param strAmLessonCount the strAmLessonCount to set
	 */
	public void setStrAmLessonCount(String strAmLessonCount) {
		this.strAmLessonCount = strAmLessonCount;
	}
	/**
	 * @return the strNightLessonCount
	 */
	public String getStrNightLessonCount() {
		return strNightLessonCount;
	}
	/**
	 * @param strNightLessonCount the strNightLessonCount to set
	 */
	public void setStrNightLessonCount(String strNightLessonCount) {
		this.strNightLessonCount = strNightLessonCount;
	}
	/**
	 * @return the strPmLessonCount
	 */
	public String getStrPmLessonCount() {
		return strPmLessonCount;
	}
	/**
	 * @param strPmLessonCount the strPmLessonCount to set
	 */
	public void setStrPmLessonCount(String strPmLessonCount) {
		this.strPmLessonCount = strPmLessonCount;
	}
	/**
	 * @return the strOpenYear
	 */
	public String getStrOpenYear() {
		return strOpenYear;
	}
	/**
	 * @param strOpenYear the strOpenYear to set
	 */
	public void setStrOpenYear(String strOpenYear) {
		this.strOpenYear = strOpenYear;
	}
	/**
	 * @return the strStructure
	 */
	public String getStrStructure() {
		return strStructure;
	}
	/**
	 * @param strStructure the strStructure to set
	 */
	public void setStrStructure(String strStructure) {
		this.strStructure = strStructure;
	}
	
	/**
	 * @return the creationTime
	 */
	public Date getCreationTime() {
		return creationTime;
	}
	/**
	 * @param creationTime the creationTime to set
	 */
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
	
	/**
	 * @return the viceTeacherId
	 */
	public String getViceTeacherId() {
		return viceTeacherId;
	}
	/**
	 * @param viceTeacherId the viceTeacherId to set
	 */
	public void setViceTeacherId(String viceTeacherId) {
		this.viceTeacherId = viceTeacherId;
	}
	public boolean isHasClass() {
		return hasClass;
	}
	public void setHasClass(boolean hasClass) {
		this.hasClass = hasClass;
	}
	public List<Class> getClassList() {
		return classList;
	}
	public void setClassList(List<Class> classList) {
		this.classList = classList;
	}
	
}
