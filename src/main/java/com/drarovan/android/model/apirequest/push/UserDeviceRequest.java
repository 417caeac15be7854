/*
 * Request body that nests a registration token and a device description under "deviceData", giving
 * JSON shaped as
 * {"deviceData":{"registrationTokenId":…,"deviceInfo":{"deviceId","model","platform","version"}}}.
 * The outer object and DeviceData each create their child when constructed. A caller can therefore
 * fill the whole tree through chained getters, for example
 * getDeviceData().getDeviceInfo().setModel(...), without building the nested objects first. Every
 * field carries @Expose, so Gson keeps them even when it is set to drop fields without that
 * annotation.
 */
package com.drarovan.android.model.apirequest.push;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDeviceRequest {
    @Expose
    @SerializedName("deviceData")
    private DeviceData deviceData = new DeviceData();

    public DeviceData getDeviceData() {
        return deviceData;
    }

    public void setDeviceData(DeviceData deviceData) {
        this.deviceData = deviceData;
    }

    public static class DeviceData {
        @Expose
        @SerializedName("registrationTokenId")
        private String registrationTokenId;

        @Expose
        @SerializedName("deviceInfo")
        private DeviceInfo deviceInfo = new DeviceInfo();

        public String getRegistrationTokenId() {
            return registrationTokenId;
        }

        public void setRegistrationTokenId(String registrationTokenId) {
            this.registrationTokenId = registrationTokenId;
        }

        public DeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }
    }

    public static class DeviceInfo {
        @Expose
        @SerializedName("deviceId")
        private String deviceId;

        @Expose
        @SerializedName("model")
        private String model;

        @Expose
        @SerializedName("platform")
        private String platform;

        @Expose
        @SerializedName("version")
        private String version;

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getModel() {
            return model;
        }

        public void setModel(String model) {
            this.model = model;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
