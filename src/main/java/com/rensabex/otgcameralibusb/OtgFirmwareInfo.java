/*
 * Holds a camera device's identity, camera and resolution settings and a capability bit mask.
 * These are filled through the Set methods (OtgCameraLibUSB.nativeOtgCameraGetFirmInfo receives an
 * instance to fill) and read through the getters, while suportCheck tests capacity against the
 * VSCAP_ flags.
 */
package com.rensabex.otgcameralibusb;

import android.util.Log;

public class OtgFirmwareInfo {
	private String vendor = null;//生产厂家信息
	private String product = null;//产品信息
	private String version = null;//版本信息
	private byte[] flashid = null;//flash ID
	private int vaild = 0;        //vaild ID
	private byte[] flashuid = null;//flash UID
	private int camnum = 0;        //摄像头个数
	private int camcur = 0;        //当前使用的摄像头编号
	private int rescur = 0;        //当前使用的分辨率编号
	private byte[] reslist = null; //支持的分辨率列表编号
	/**
	 * Bit mask of device abilities, tested by suportCheck against the VSCAP_ values.
	 */
	int	capacity;
	
	/**
	 * Resolution flags use one bit each, so several can be combined in one int.
	 */
	public int RES_320X240 	= 0x01;//支持320x240
	public int RES_480X480 = 0x02;//支持480x480
	public int RES_640X480 	= 0x04;//支持640x480
	public int RES_1280X720 = 0x08;//支持1280x720
	public int RES_1280X960 = 0x10;//支持1280x960
	public int RES_1920X1080= 0x20;//支持1920x1080
	public int RES_1920X1440= 0x40;//支持1920x1440
	public int RES_2592X1944= 0x80;//支持2592x1944
	public int RES_3840X2160= 0x100;//支持3840x2160
	public int VSCAP_GSENSOR = 1; //是否有g sensor 
	public int VSCAP_MULTI_CAM  =  2;    //是否支持多路摄像头
    public int VSCAP_NTC        =  4;     //是否有NTC档位需要调节
	
	/**
	 * True only if every bit of cap is set in capacity. With capacity 5, cap VSCAP_GSENSOR |
	 * VSCAP_NTC (5) gives 5 & 5 = 5 and passes, VSCAP_MULTI_CAM (2) gives 0 and fails, and cap 0
	 * always passes.
	 */
	public boolean suportCheck(int cap) {
		// 获取能力
		int ilic = capacity & cap;
		Log.d("otgdev", "capacity:" + capacity);
		if (ilic == cap) {
			return true;
		} else {
			return false;
		}
	}
	
	public String getvendor() {
		return vendor;
	}
	public String getproduct() {
		return product;
	}
	public String getversion() {
		return version;
	}
	public int getvaild() {
		return vaild;
	}
	/**
	 * The getters return the held arrays themselves, so changes made by a caller show in this
	 * object.
	 */
	public byte[] getflashid() {
		return flashid;
	}
	public byte[] getflashuid() {
		return flashuid;
	}
	public byte[] getreslist() {
		return reslist;
	}
	public int getcamnum() {
		return camnum;
	}
	public int getcamcur() {
		return camcur;
	}
	public int getrescur() {
		return rescur;
	}
	public int getcapacity() {
		return capacity;
	}
	
	
	public void Setvendor(String vendor) {
		this.vendor = vendor;
	}
	public void Setproduct(String product) {
		this.product = product;
	}
	public void Setversion(String version) {
		this.version = version;
	}
	
	public void Setvaild(int vaild) {
		this.vaild = vaild;
	}
	public void Setflashid(byte[] flashid) {
		this.flashid = flashid;
	}
	public void Setflashuid(byte[] flashuid) {
		this.flashuid = flashuid;
	}
	public void Setreslist(byte[] reslist) {
		this.reslist = reslist;
	}
	
	public void Setcamnum(int camnum) {
		this.camnum = camnum;
	}
	public void Setcamcur(int camcur) {
		this.camcur = camcur;
	}
	public void Setrescur(int rescur) {
		this.rescur = rescur;
	}
	
	
	public void Setcapacity(int capacity) {
		this.capacity = capacity;
	}
	
	
}
