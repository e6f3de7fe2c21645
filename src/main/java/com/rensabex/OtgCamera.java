package com.rensabex;

import com.rensabex.CallBack.OtgCallBack;
import com.rensabex.otgcameralibusb.OtgFirmwareInfo;

public class OtgCamera {

	static
	{
		// Runs once, when the class is first initialized. If the native library cannot be found,
		// loading fails with UnsatisfiedLinkError, so none of the native methods below can be
		// used.
		System.loadLibrary("OtgCamera");
	}
	
	/**
	 * @param otgfirminfo 接收固件信息
	 * @brief 获取固件版本信息 
	 */
	public native int  getfirminfo(OtgFirmwareInfo otgfirminfo);
	
	/**
	 * @param mode 工作模式
	 * @brief 将OTG设置为某种工作模式
	 */
	public native int  setdevflag(int mode);
	/**
	 * @brief 获取OTG的工作模式
	 */
	public native int  getdevflag();
	
	
	/**
	 * @param absolutePath 表示日志文件的绝对路径
	 * @brief 打开日志接口
	 */
	public native int  openLog(String absolutePath, int datatype, String token, String message);
	
	/**
	 * @param filernum  表示文件的数量 	
	 * @brief 设置存储的文件数量
	 */
	public native int  setfilernum(int filernum);
	
	/**
	 *  @brief 该函数用来检测是否执行命令
	 */
	public native int  checkcmdreturn(int datatype);
	
	
	public native int  begincmd();
	
	public native int  datatransfer(byte[] buffer, int bufferoffset);
	
	public native int  endcmd();
	
	public native int  CallBackStart(OtgCallBack callback);
}
