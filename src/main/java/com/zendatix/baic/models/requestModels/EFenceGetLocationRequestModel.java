package com.zendatix.baic.models.requestModels;

/**
 * 获取电子围栏及车辆位置: appId and deviceToken, as GetUserDeviceRequestMode sends them.
 */
public class EFenceGetLocationRequestModel extends GetUserDeviceRequestMode {
}
