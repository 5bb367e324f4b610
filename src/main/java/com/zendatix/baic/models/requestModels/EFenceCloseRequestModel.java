package com.zendatix.baic.models.requestModels;

/**
 * 关闭电子围栏: appId and deviceToken, as GetUserDeviceRequestMode sends them.
 */
public class EFenceCloseRequestModel extends GetUserDeviceRequestMode {
}
