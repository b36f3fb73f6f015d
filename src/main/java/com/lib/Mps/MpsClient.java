package com.lib.Mps;

/*
    对设备提供的Native层函数库进行封装
*/
public class MpsClient {

    /**
     * 函数名: Init<p>
     * 功  能: 初始化MPS服务<p>
     * 参  数: [in] pszServerIp,MPS服务IP<p>
     *        [in] nServerPort, MPS服务端口 <p>
     *        [in] nTimeout，设置默认超时时间 <p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int Init(int nTimeout, byte[] pszServerIp, int nServerPort);

    /**
     * 函数名: DevConnect<p>
     * 功  能: 申请对设备端的访问权限。该函数在Init后使用，如果已经登录过设备，则调用该请求返回成功。<p>
     * 参  数: [in] pszDeviceID, 设备的传输ID<p>
     *        [in] nTimeout，超时时间<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int DevConnect(int nTimeout, String pszDeviceID, int nServerPort);

    /**
     * 函数名: DevDisConnect<p>
     * 功  能: 取消对设备端的访问权限。该函数在Init后使用，如果该设备权限已经失效，则调用该请求返回成功。<p>
     * 参  数: [in] pszDeviceID, 设备的传输ID<p>
     *        [in] nTimeout，超时时间<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int DevDisConnect(int nTimeout, String pszDeviceID, int nServerPort);

    /**
     * 函数名: LinkDev<p>
     * 功  能: 绑定手机帐号和设备信息。该函数请求MPS服务端，绑定手机帐号和设备。绑定设备成功后，用户即可选择接收该设备相关事件通知。<p>
     * 参  数: [in] pszUserName, 手机帐号<p>
     *        [in] pszDeviceID, 设备的传输ID<p>
     *        [in] pszDeviceName, 设备名称<p>
     *        [in] nTimeout，超时时间<p>
     *        [in] nServerPort, MPS服务端口<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int LinkDev(int nTimeout, String pszUserName, String pszDeviceID, String pszDeviceName, int nServerPort);

    /**
     * 函数名: LinkDevEx<p>
     * 功  能: 绑定手机帐号和设备信息。该函数请求MPS服务端，绑定手机帐号和设备。绑定设备成功后，用户即可选择接收该设备相关事件通知。<p>
     * 参  数:[in] pszUserName, 手机帐号<p>
     *        [in] pszDeviceID, 设备的传输ID<p>
     *        [in] pszDeviceName, 设备名称<p>
     *        [in] pszExtra, 扩展字段（厂家根据自己需要处理）<p>
     *        [in] pszSpecialKey, 特殊密钥<p>
     *        [in] nServerPort, MPS服务端口<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int LinkDevEx(int nTimeout, String pszUserName, String pszDeviceID, String pszDeviceName, String pszExtra, String pszSpecialKey, int nServerPort);

    /**
     * 函数名: UnlinkDev<p>
     * 功  能: 解除手机绑定设备。该函数请求MPS服务端，解除手机帐号和设备的绑定关系，并且解除手机帐号和该设备的间接绑定（接力绑定时间接绑定关系）。<p>
     * 参  数: [in] pszDeviceID, 设备的传输ID<p>
     *        [in] nServerPort, MPS服务端口<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int UnlinkDev(int nTimeout, String pszDeviceID, int nServerPort);
    /**
     * 函数名: UnlinkAllAccountsOfDev<p>
     * 功  能: 解除帐号下所有绑定关系。该函数请求MPS服务端，解除所有和该设备绑定的帐号。<p>
     * 参  数: [in] pszDeviceID, 设备的传输ID<p>
     *        [in] nServerPort, MPS服务端口<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int UnlinkAllAccountsOfDev(int nTimeout, String pszDeviceID, int nServerPort);

    /**
     * 函数名: UnlinkDevAbnormal<p>
     * 功  能: 异常解绑，系恢复出厂设置后调用<p>
     * 参  数: [in] pszUserName, 手机帐号<p>
     *        [in] pszDeviceID, 设备的传输ID<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public native static int UnlinkDevAbnormal(int nTimeout, String pszUserName, String pszDeviceID, int nServerPort);


    /**
     * 函数名: SendControlData<p>
     * 功  能: 传送闪光灯控制数据<p>
     * 参  数: [in] pszDeviceID, 设备的传输ID<p>
     *        [in] pbyData, 开关数据<p>
     *        [in] nDataLen, 数据长度<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int SendControlData(int nTimeout, String pszDeviceID, byte[] pbyData, int nDataLen);


    /**
     * 函数名: SearchAlarmInfo<p>
     * 功  能: 获取警报信息<p>
     * 参  数: [in/out] pbyData, [in] 设备报警时间（精确到天1970-01-01零点起的时间)，[out] 报警信息<p>
     *        [in] nDataLen, 数据长度<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int SearchAlarmInfo(int nTimeout, byte[] pbyData, int nDataLen);

    /**
     * 函数名: SearchAlarmInfoByTime<p>
     * 功  能: 根据时间段获取警报信息<p>
     * 参  数: [in/out] pbyData, [in] 设备报警开始时间（精确到天1970-01-01零点起的时间)，[in] 设备报警结束时间（精确到天1970-01-01零点起的时间)<p>
     *        [in] nTotal 所需报警信息条数<p>
     *        [in] nBeginIndex 起始位置<p>
     *        [out]报警信息<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int SearchAlarmInfoByTime(int nTimeout, byte[] pbyData, int nDataLen);

    /**
     * 函数名: SearchAlarmPic<p>
     * 功  能: 获取警报图片<p>
     * 参  数: [in/out] pbyData, [in] 图片信息"00000120131129110711;00000120131129110711;"[out]图片名<p>
     *        [in] nDataLen, 数据长度<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public static native int SearchAlarmPic(int nTimeout, String pszDeviceID, byte[] pbyData, int nDataLen);

    /**
     * 函数名: GetAlarmPicURL<p>
     * 功  能: 获取警报图片网络地址<p>
     * 参  数: [in] SearchAlarmPic中获得的图片名<p>
     * 返回值: 文件格式：PicServerDomain+PicServerPath+[in]图片名 <p>
     */
    public static native String GetAlarmPicURL(String pszAlarmPicName);

    /**
     * 函数名: Delete<p>
     * 功  能: 删除警报信息<p>
     * 参  数: 同上<p>
     */
    public static native int Delete(int nTimeout, String pszDeviceID, String pszTime, int nServerPort);

    /**
     * 函数名: DeleteMediaFile<p>
     * 功  能: 删除录像文件<p>
     * 参  数: 同上<p>
     */
    public static native int DeleteMediaFile(int nTimeout, String pszDeviceID, String pszFileID, String pszRecordTime, int nServerPort);

	/**
     * 函数名: GetAlarmRecordUrl<p>
     * 功  能: 获取警报视频<p>
     * 参  数: [in] pszDeviceID:设备的传输ID<p>
     *        [in] pszAlarmInfo: ss类型为0x11的警报属性<p>
     *        [in] nServerPort:Mps服务的端口<p>
     * 返回值: 
     *       [out] 26位的buf<p>
     *        [0]录像标识，0x00->AVI, 0x01->存储录像<p>
     *        [1]视频分辨率，0x00->640x480 0x01->352x288<p>
     *        [2]~[24]视频URL，分为3份：640x480分辨率的视频url，352x288分辨率的视频url，存储的视频url，均为21个字节<p>
     */
    public native static int GetAlarmRecordUrl(int nTimeout, String pszDeviceID, String pszAlarmInfo, int nServerPort);
    /**
     * 函数名: DownloadAlarmImage<p>
     * 功  能: 下载指定类型的警报原始图片<p>
     * 参  数: [in] pszDeviceID:设备的传输ID<p>
     *        [in] pszAlarmInfo: ss类型为0x11的警报属性<p>
     *        [in] pszPath:文件保存的路径<p>
     *        [in] nPicType：1->一级图片地址，2->二级图片地址<p>
     */
    public native static int DownloadAlarmImage(int nTimeout, String pszDeviceID, String pszAlarmInfo, String pszPath, int nPictureNum, int nPicType, int nServerPort);
    /**
     * 函数名: DownloadAlarmImages<p>
     * 功  能: 批量下载指定类型的警报原始图片<p>
     * 参  数: [in] pszDeviceID:设备的传输ID<p>
     *        [in] pszAlarmInfo: ss类型为0x11的警报属性<p>
     *        [in] pszPath:文件保存的路径<p>
     *        [in] nPicType：1->一级图片地址，2->二级图片地址<p>
     */
    public native static int DownloadAlarmImages(int nTimeout, String pszDeviceID, String pszAlarmInfo, String pszPath, int nPictureNum, int nPicType, int nServerPort);
    /**
     * 函数名: StopDownloadAlarmImages<p>
     * 功  能: 停止下载指定类型的警报原始图片<p>
     * 返回值:操作结果 <p>
     */
    public native static int StopDownloadAlarmImages(int nTimeout, int nServerPort);
    /**
     * 函数名: SearchAlarmByMoth<p>
     * 功  能: 按月查询告警信息<p>
     * 参  数: [in] pszDeviceID: 设备ID<p>
     *  	[in] nSearchTime：时间截<p>
     *  	[in] pszAlarmType：告警类型<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public native static int SearchAlarmByMoth(int nTimeout, String pszDeviceID, int nSearchTime, String pszAlarmType,
    		int nAll, int nServerPort);
    /**
     * 函数名: SearchAlarmLastTimeByType<p>
     * 功  能: 按类型拉取告警信息<p>
     * 参  数: [in] pszDeviceID: 设备ID<p>
     *  	[in] pszAlarmType：告警类型<p>
     *  	[in] pszLastAlarmTime：上次拉取告警时间<p>
     * 返回值: 成功返回MPC_SUCCESS，否则返回错误码 <p>
     */
    public native static int SearchAlarmLastTimeByType(int nTimeout, String pszDeviceID, String pszAlarmType, String pszLastAlarmTime,
    		int nAll, int nServerPort);
    
    /**
     * Native entry point for passing alarm data as a JSON string, with the timeout first as in the
     * other calls. Like every method here it has no Java body, and this class has no static block
     * that loads a library. The native library must therefore be loaded before the first call to
     * any method, or the JVM throws UnsatisfiedLinkError. iDataLen is passed separately from
     * pszData, so the caller must keep the two consistent.
     */
    public native static int OnRecvAlarmJsonData(int nTimeout, String pszData, int iDataLen);
}
