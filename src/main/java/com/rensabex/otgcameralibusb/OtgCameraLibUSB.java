package com.rensabex.otgcameralibusb;

import com.rensabex.otgcameralibusb.OtgFirmwareInfo;
import com.rensabex.OtgCameraApi;
import com.rensabex.otgcameralibusb.Callback.IOtgCallback;

/**
 * Thin JNI binding with no Java state: every method runs in the OtgCameraLibUSB native library.
 * Per the method notes, most int results are status codes where nonzero means failure.
 */
public class OtgCameraLibUSB {
	static {
		// Runs once when the class is initialised. If the library cannot be found, class
		// initialisation fails with UnsatisfiedLinkError, and no native method here can be called.
		System.loadLibrary("OtgCameraLibUSB");
	}
	

	/***
	 * 函数描述;开启日志文件
	 * 
	 * 参数描述;pczLogPath日志文件名称
	 * 
	 */
	public native int nativeOtgCameraOpenLog(String pczLogPath,OtgCameraApi fw,
            int logSwitch);
	
	/***
	 * 函数描述;创建对象句柄
	 * 
	 */
	public native long nativeOtgCameraCreate();
	
	/***
	 * 函数描述;销毁对象句柄
	 */
	public native void nativeOtgCameraDestroy(long cameraPtr) ;

	
	/***
	 * 函数描述;连接设备，需要传递VID,PID值
	 * 
	 * 返回  ;返回结果不为0表示连接失败
	 * 
	 */
	public native int nativeOtgCameraConnect(long cameraPtr, int vid, int pid, int fd, int busNum, int devNum, String usbfs);

	/***
	 * 函数描述;断开设备
	 * 
	 * 返回  ;返回结果不为0表示出错

	 */
	public native int nativeOtgCameraDisconnect(long cameraPtr);	

	/***
	 * 函数描述;开启预览
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraStartPreview(long cameraPtr);



	/***
	 * 函数描述;停止预览
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraStopPreview(long cameraPtr);


	/***
	 * 函数描述;开启回调，接收数据函数
	 * 
	 * 参数描述;调用者实现IOtgCallback类
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraCallBackStart(IOtgCallback callback);


	/***
	 * 函数描述;数据回传
	 * 
	 * 参数描述;buff 数据，ilen 长度
	 * 
	 * 返回  ;无
	 * 
	 */
	public native void nativeOtgCameraDatatransfer(byte[] buff, int ilen);


	/***
	 * 函数描述;获取设备支持能力
	 * 
	 */
	public native int nativeOtgCameraGetLic(long ratdesk) ;

	/***
	 * 函数描述;获取开启USB类型,全局共享
	 * 
	 * 返回  ;1表示ISO,0表示BULK
	 * 
	 */
	public native int nativeOtgCameraGetdevflag(); 

	/***
	 * 函数描述;设置获取开启USB类型,全局共享
	 * 
	 * 参数;1表示ISO,0表示BULK
	 * 
	 */
	public native int nativeOtgCameraSetdevflag(int iisobulk);

	/***
	 * 函数描述;设置是否开启YUV切分功能
	 * 
	 * 参数描述;iflag:是否可以切割 0 不支持切割 1 支持切割
	 * 
	 */
	public native void nativeOtgCameraYuvSetPro(int iflag);

	/***
	 * 函数描述;设置切换摄像头
	 * 
	 * 参数描述; camcur: 摄像头编号，rescur:分辨率编号
	 * 
	 */
	public native int nativeOtgCameraChangeCamera(long cameraPtr, int camcur, int rescur);

	/***
	 * 函数描述;开启采集图像
	 * 
	 * 参数：无
	 * 
	 */
	public native int nativeOtgCameraBegincmd();

	/***
	 * 函数描述;关闭采集图像
	 * 
	 * 参数：无
	 * 
	 */
	public native int nativeOtgCameraEndcmd();

	/***
	 * 函数描述; 发送USB数据;
	 * 
	 * 参数：buff 数据，ilen 长度;
	 * 
	 */
	public native void nativeOtgCameraConfigtransfer(byte[] buff, int ilen);

	/***
	 * 函数描述; 等待USB数据返回
	 * 
	 * 参数描述; iTimeoutSend 超时时长
	 * 
	 */
	public native int nativeOtgCameraCheckcmdreturn(int iTimeoutSend);

	/***
	 * 函数描述; 检测扩展口是否有效
	 * 
	 */
	public native int nativeOtgCameraCheckId(long cameraPtr);

	/***
	 * 函数描述; 获取外设ID
	 * 
	 */
	public native int nativeOtgCameraCheckId2(long cameraPtr);
	
	/***
	 * 函数描述;获取设备信息
	 * 
	 * 参数描述: firmInfo用于存放返回信息
	 * 
	 */
	public native int nativeOtgCameraGetFirmInfo(OtgFirmwareInfo firmInfo);
	
	
	/***
	 * 函数描述;application send usb data command connect
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraSendConnectCommand(long cameraPtr, int sendcommand);
	
	/***
	 * 函数描述;application send usb data command disConnect
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraSendDisconnectCommand(long cameraPtr, int sendcommand);

	/***
	 * 函数描述; filernum = 0/1 (0 Filter Off, 1 Filter On)
	 * 
	 * 返回  ;返回结果不为0表示出错
	 * 
	 */
	public native int nativeOtgCameraSetfilernum(int filernum);	
	
}
