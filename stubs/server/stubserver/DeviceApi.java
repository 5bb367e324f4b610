/*
 * Registers handlers on the given StubServer that read and change the shared Store: the device
 * bound to each appId, its realName record, each user's car and fence, and the notices added
 * through store.addMessage. Handlers that need a bound device go through boundDevice, which fails
 * with 701 when none is bound. lastPoint also fails with 702 when the user has no trips, so the
 * car position and the default fence both need a stored trip. Unbinding clears the real-name
 * record and removes the fence. Car series and models are checked against the seed catalogue by
 * modelImage.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Device, SIM, car and e-fence endpoints. Known devices, their SIM plans and the car
 * catalogue come from seed.json. A user binds one device and a device one user. The car's position is the
 * last point of the user's newest trip (the SDK uploads GCJ-02; the app wants WGS-84 for the car position
 * and BD-09 for the fence). A SIM real-name submission is reviewed at once: approved ("2") when the ID
 * number's check digit is right, else rejected ("3"); "0" before any submission.
 */
class DeviceApi {

    /** Message types (gethistorysysmsg "type") of the notices these endpoints write. */
    static final int MESSAGE_DEVICE = 1, MESSAGE_FENCE = 2, MESSAGE_SIM = 3;

    static void register(final StubServer server) {
        final Store store = server.store;

        server.route("/api_bq/extend/adddevice", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                Store.Device device = store.devices.get(call.string("obdId").trim());
                if (device == null) throw new StubServer.Fail(601, "设备号不存在，请核对后重试");
                if (device.appId != 0 && device.appId != user.appId) {
                    throw new StubServer.Fail(602, "该设备已被其他用户绑定");
                }
                Store.Device bound = store.deviceOf(user.appId);
                if (bound != null && bound != device) throw new StubServer.Fail(603, "您已绑定设备，请先解除绑定");
                device.appId = user.appId;
                store.addMessage(user.appId, MESSAGE_DEVICE, device.obdId, "设备" + device.obdId + "绑定成功");
                return StubServer.ok().put("obdId", device.obdId);
            }
        });

        server.route("/api_bq/extend/removedevice", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                Store.Device device = boundDevice(store, user);
                device.appId = 0;
                device.realName = null;
                store.fences.remove(user.appId);
                store.addMessage(user.appId, MESSAGE_DEVICE, device.obdId, "设备" + device.obdId + "已解除绑定");
                return StubServer.ok();
            }
        });

        // Every key is read before obdId is tested, so all are sent, empty when no device is bound.
        server.route("/api_bq/extend/findObdVehicleByAppId", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Device device = store.deviceOf(call.signedUser().appId);
                if (device == null) {
                    return StubServer.ok().put("obdId", "").put("device_com", "").put("device_model", "")
                            .put("device_obdIcon", "").put("activeStatus", "");
                }
                JSONObject seed = device.seed;
                return StubServer.ok().put("obdId", device.obdId)
                        .put("device_com", seed.getString("device_com"))
                        .put("device_model", seed.getString("device_model"))
                        .put("device_obdIcon", server.file(seed.getString("device_obdIcon")))
                        .put("activeStatus", seed.getString("activeStatus"));
            }
        });

        // The plan of the bound device's SIM; flowPer is the share still left, in percent.
        server.route("/api_bq/home/getsimmsg", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Device device = boundDevice(store, call.signedUser());
                if (!device.obdId.equals(call.string("obdId"))) throw new StubServer.Fail(604, "设备号不匹配");
                JSONObject seed = device.seed;
                int total = seed.getInt("simTotalMB"), left = Math.max(0, total - seed.getInt("simUsedMB"));
                return StubServer.ok()
                        .put("totalDate", String.valueOf(total))
                        .put("remaingDate", String.valueOf(left))
                        .put("prefix", "MB")
                        .put("endDate", seed.getString("simEndDate"))
                        .put("flowPer", total == 0 ? 0 : left * 100 / total)
                        .put("url", seed.getString("renewUrl"))
                        .put("flowUrl", seed.getString("flowUrl"));
            }
        });

        server.route("/api_bq/login/getUniReginfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Device device = store.deviceOf(call.signedUser().appId);
                String status = device == null ? "-1" : device.realName == null ? "0" : device.realName.status;
                return StubServer.ok().put("status", status);
            }
        });

        server.route("/api_bq/login/unirealnameReg", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Device device = boundDevice(store, call.signedUser());
                Store.RealName realName = new Store.RealName();
                realName.userName = call.string("userName").trim();
                realName.idCard = call.string("idCard").trim().toUpperCase();
                realName.pic1 = call.string("pic1");
                realName.pic2 = call.string("pic2");
                realName.facePic = call.string("facePic");
                if (realName.userName.isEmpty() || realName.pic1.isEmpty() || realName.pic2.isEmpty()
                        || realName.facePic.isEmpty()) {
                    throw new StubServer.Fail(801, "实名资料不完整");
                }
                realName.status = validIdNumber(realName.idCard) ? "2" : "3";
                device.realName = realName;
                store.addMessage(device.appId, MESSAGE_SIM, realName.status, "2".equals(realName.status)
                        ? "SIM卡实名认证已通过" : "SIM卡实名认证未通过，请重新上传身份证件信息");
                return StubServer.ok();
            }
        });

        // One object whose keys are the series (in seed order), each with its model names.
        server.route("/api_bq/home/getCarType", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                call.signedUser();
                JSONArray catalogue = store.seed.getJSONArray("carCatalogue");
                JSONObject series = new JSONObject();
                for (int i = 0; i < catalogue.length(); i++) {
                    JSONArray models = catalogue.getJSONObject(i).getJSONArray("models"), names = new JSONArray();
                    for (int j = 0; j < models.length(); j++) names.put(models.getJSONObject(j).getString("name"));
                    series.put(catalogue.getJSONObject(i).getString("series"), names);
                }
                return StubServer.ok().put("date", new JSONArray().put(series));
            }
        });

        server.route("/api_bq/extend/getCarInfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Car car = store.cars.get(call.signedUser().appId);
                if (car == null) car = new Store.Car();
                String image = modelImage(store, car.carBand, car.carSerious);
                return StubServer.ok().put("url", image == null ? "" : server.file(image))
                        .put("carBand", car.carBand).put("carSerious", car.carSerious).put("carNo", car.carNo)
                        .put("owner", car.owner).put("vCode", car.vCode).put("eCode", car.eCode);
            }
        });

        server.route("/api_bq/extend/newCarInfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                Store.Car car = new Store.Car();
                car.carBand = call.string("carBand");
                car.carSerious = call.string("carSerious");
                if (modelImage(store, car.carBand, car.carSerious) == null) {
                    throw new StubServer.Fail(706, "请选择正确的车系和车型");
                }
                if (call.string("vCode").length() != 17) throw new StubServer.Fail(707, "请输入17位车架号");
                car.vCode = call.string("vCode");
                car.carNo = call.string("carNo");
                car.eCode = call.string("eCode");
                Store.Car old = store.cars.get(user.appId);
                if (old != null) car.owner = old.owner;
                store.cars.put(user.appId, car);
                return StubServer.ok();
            }
        });

        server.route("/api_bq/extend/updateCarInfo", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.Car car = store.cars.get(call.signedUser().appId);
                if (car == null) throw new StubServer.Fail(704, "请先添加车辆信息");
                car.carNo = call.string("carNo");
                car.eCode = call.string("eCode");
                car.owner = call.string("owner");
                return StubServer.ok();
            }
        });

        server.route("/api_bq/extend/carposition", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Trip.Point last = lastPoint(store, call.signedUser());
                double[] gps = Geo.gcjToWgs(last.lat, last.lon);
                return StubServer.ok().put("gpsLatitude", gps[0]).put("gpsLongitude", gps[1]);
            }
        });

        // The open fence as stored, or (flag "0", no range) the car's position now.
        server.route("/api_bq/extend/electricfence", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                boundDevice(store, user);
                Store.Fence fence = store.fences.get(user.appId);
                if (fence != null) {
                    return fenceJson(fence).put("flag", "1").put("range", String.valueOf(fence.range));
                }
                Trip.Point last = lastPoint(store, user);
                fence = new Store.Fence();
                double[] bd = Geo.gcjToBd(last.lat, last.lon), gps = Geo.gcjToWgs(last.lat, last.lon);
                fence.latitude = bd[0];
                fence.longitude = bd[1];
                fence.gpsLatitude = gps[0];
                fence.gpsLongitude = gps[1];
                fence.address = Trip.address(last);
                return fenceJson(fence).put("flag", "0").put("range", "");
            }
        });

        server.route("/api_bq/extend/openelectricfence", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                boundDevice(store, user);
                Store.Fence fence = new Store.Fence();
                try {
                    fence.latitude = Double.parseDouble(call.string("latitude"));
                    fence.longitude = Double.parseDouble(call.string("longitude"));
                    fence.gpsLatitude = Double.parseDouble(call.string("gpsLatitude"));
                    fence.gpsLongitude = Double.parseDouble(call.string("gpsLongitude"));
                    fence.range = Integer.parseInt(call.string("range"));
                } catch (NumberFormatException e) {
                    throw new StubServer.Fail(705, "围栏位置或半径无效");
                }
                fence.address = call.string("address");
                if (fence.range <= 0 || fence.address.isEmpty()) throw new StubServer.Fail(705, "围栏位置或半径无效");
                store.fences.put(user.appId, fence);
                store.addMessage(user.appId, MESSAGE_FENCE, String.valueOf(fence.range),
                        "电子围栏已开启，半径" + fence.range + "米");
                return StubServer.ok();
            }
        });

        server.route("/api_bq/extend/closeelectricfence", new StubServer.Endpoint() {
            @Override
            public JSONObject handle(StubServer.Call call) throws Exception {
                Store.User user = call.signedUser();
                boundDevice(store, user);
                if (store.fences.remove(user.appId) != null) store.addMessage(user.appId, MESSAGE_FENCE, "", "电子围栏已关闭");
                return StubServer.ok();
            }
        });
    }

    private static Store.Device boundDevice(Store store, Store.User user) throws StubServer.Fail {
        Store.Device device = store.deviceOf(user.appId);
        if (device == null) throw new StubServer.Fail(701, "您还没有绑定任何设备");
        return device;
    }

    /** The last point of the newest trip of a user with a bound device. */
    private static Trip.Point lastPoint(Store store, Store.User user) throws StubServer.Fail {
        boundDevice(store, user);
        List<Trip> trips = store.tripsOf(user.appId);
        if (trips.isEmpty()) throw new StubServer.Fail(702, "暂无车辆位置信息，请行驶后再试");
        List<Trip.Point> points = trips.get(0).points;
        return points.get(points.size() - 1);
    }

    private static JSONObject fenceJson(Store.Fence fence) throws Exception {
        return StubServer.ok().put("latitude", fence.latitude).put("longitude", fence.longitude)
                .put("gpsLatitude", fence.gpsLatitude).put("gpsLongitude", fence.gpsLongitude)
                .put("address", fence.address);
    }

    /** The catalogue image of a series' model, or null when the catalogue has no such model. */
    private static String modelImage(Store store, String series, String model) throws Exception {
        JSONArray catalogue = store.seed.getJSONArray("carCatalogue");
        for (int i = 0; i < catalogue.length(); i++) {
            if (!catalogue.getJSONObject(i).getString("series").equals(series)) continue;
            JSONArray models = catalogue.getJSONObject(i).getJSONArray("models");
            for (int j = 0; j < models.length(); j++) {
                if (models.getJSONObject(j).getString("name").equals(model)) {
                    return models.getJSONObject(j).getString("image");
                }
            }
        }
        return null;
    }

    /** A Chinese ID number (GB 11643): 17 digits, then the check character of their weighted sum. */
    static boolean validIdNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return id.charAt(17) == "10X98765432".charAt(sum % 11);
    }
}
