/*
 * Describes a paid service a user holds: a flag for whether there is one, the service id and name,
 * a yearly discount, a price and a start and end time.
 */
package net.quatenex.szxy.zj.android.entity;

import java.util.Date;

/**
 * 用户订购的收费服务
 */
public class FeeServiceUser {

	private boolean hasFeeService;
	private double yearPayDiscount;// 包年折扣
	private int serviceId;
	private String serviceName;
	/**
	 * The price is an int count of fen, so 1500 means 15.00 yuan; an int avoids fractional
	 * rounding in the stored price.
	 */
	private int price;// 单位：分
	private Date startTime;
	/**
	 * startTime and endTime are independent references; nothing in this class checks that the end
	 * is after the start.
	 */
	private Date endTime;

	public boolean isHasFeeService() {
		return hasFeeService;
	}

	public void setHasFeeService(boolean hasFeeService) {
		this.hasFeeService = hasFeeService;
	}

	public double getYearPayDiscount() {
		return yearPayDiscount;
	}

	public void setYearPayDiscount(double yearPayDiscount) {
		this.yearPayDiscount = yearPayDiscount;
	}

	public int getServiceId() {
		return serviceId;
	}

	public void setServiceId(int serviceId) {
		this.serviceId = serviceId;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
}
