package com.zendatix.baic.models.requestModels;

/**
 * 查询车辆信息 (also the car catalogue query): the appId alone, as OnlyCarLocationRequestModel sends it.
 */
public class MyCarQueryRequestModel extends OnlyCarLocationRequestModel {
}
