/*
 * Builds the requests the app sends to its content service and applies the service description
 * that comes back. Connection and device details live in static fields. The constructor fills the
 * device ones, readServiceInfo can replace project, address and version, and buildServiceUrl puts
 * all of them into every request's query. Requests go through DataLoader and content through
 * ConfigLoader, so the constructor must run first and DynamicActivity.instance must exist.
 */
package com.quaberix.flexcoder2.resources;

import android.net.Uri;

import com.quaberix.flexcoder2.activities.DynamicActivity;
import com.quaberix.flexcoder2.callbacks.LoadCallback;
import com.quaberix.flexcoder2.config.AppConfig;
import com.quaberix.flexcoder2.data.DataLoader;

import java.io.InputStream;
import java.util.Locale;

import org.w3c.dom.Node;

public final class ServiceClient {
    public static ServiceClient instance;
    // service uri and version info
    public static String fxRootVersion = "2.0";
    public static String baseUrl = "http://wap.city.example/flexcoder/mobil/";
    public static String projectId = "9";
    public static String testDeviceId = "1234567890123";
    public static String companyId = "1";
    public static String serviceName = "";
    public static String contentVersion = "1";
    public static String platformModel = "android";
    public static String pendingToken = "";
    public static String deviceId = "e91ad09cb8f1bd48fe64687c12be6525652f324e";
    public static int osVersion = 0;
    public static String deviceModel = null;
    public static DataLoader loader;
    public static ConfigLoader configLoader;

    public ServiceClient() {
        instance = this;
        loader = DataLoader.getInstance();
        configLoader = new ConfigLoader();

        // Replaces the default device values with the ones StringUtils reports for this device.
        deviceId = StringUtils.getDeviceId();
        osVersion = StringUtils.getOsVersion();
        deviceModel = StringUtils.getDeviceModel();
    }

    public static void loadExportFile() {
        // The bundled file is read only when checkForUpdate returns false. Its name joins the
        // layout folder, "export", the current device type and ".flx", so device type Phone gives
        // exportPhone.flx.
        if (!ConfigLoader.instance.checkForUpdate()) {
            try {
                InputStream in = DynamicActivity.instance.getAssets().open(DynamicActivity.layoutFolder + "export" + DynamicActivity.deviceType + ".flx");
                byte[] bytes = null;
                String content = null;
                if (in != null) {
                    bytes = new byte[in.available()];
                    in.read(bytes);
                    // Decodes the bytes with the platform's default charset. A read or parse
                    // failure is ignored and nothing is applied.
                    content = new String(bytes);
                    in.close();
                }
                // Passes false here, while applyContent passes true for content from the service.
                ConfigLoader.instance.parseXml(content, false);
            } catch (Exception ex) {
            }
        }
    }

    public static void loadService(LoadCallback callback) {
        // The address is baseUrl, then the shared query, then the ClientStart command with
        // contentVersion. The callback receives the reply bytes or an error.
        loader.fetchData(ServiceClient.baseUrl +
                buildServiceUrl() +
                "&q=ClientStart&version=" +
                contentVersion, callback);
    }

    public static void applyContent(String content) {
        ConfigLoader.instance.parseXml(content, true);
    }

    public static void loadTable(String data, LoadCallback callback) {
        // Sends data as the request body to the LoadTable command for the TABLES package.
        loader.postData(ServiceClient.baseUrl +
                buildServiceUrl() +
                "&q=LoadTable&requestedPackageList=TABLES", data, callback);
    }

    public static void readServiceInfo(Node service) {
        // Id is checked before ID, so a node with both uses Id. A missing attribute leaves the
        // current value in place.
        if (service.getAttributes().getNamedItem("Id") != null) {
            projectId = service.getAttributes().getNamedItem("Id").getNodeValue();
        } else if (service.getAttributes().getNamedItem("ID") != null) {
            projectId = service.getAttributes().getNamedItem("ID").getNodeValue();
        }
        if (service.getAttributes().getNamedItem("Name") != null) {
            serviceName = service.getAttributes().getNamedItem("Name").getNodeValue();
        }
        if (service.getAttributes().getNamedItem("Url") != null) {
            // Replacing baseUrl sends every later request to the new address.
            baseUrl = service.getAttributes().getNamedItem("Url").getNodeValue();
        }
        if (service.getAttributes().getNamedItem("DeviceType") != null) {
            // Changes the device type that loadExportFile uses to choose the bundled file.
            DynamicActivity.deviceType = service.getAttributes().getNamedItem("DeviceType").getNodeValue();
        }
        if (service.getAttributes().getNamedItem("Version") != null) {
            String version = service.getAttributes().getNamedItem("Version").getNodeValue();
            // An empty Version is ignored. Otherwise it becomes contentVersion and is written to
            // the private file "version", where FileStore.readObjectFile can read it back.
            if (version.compareTo("") != 0) {
                contentVersion = version;
                try {
                    FileStore.instance.writeObjectFile("version", contentVersion);
                } catch (Exception ex) {
                }
            }
        }
    }

    public static void cancelRequests() {
        DataLoader.cancelAll();
    }

    private static String buildServiceUrl() {
        // Only deviceModel is encoded, and the other values are appended as they are. The result
        // starts with getService.aspx?model=; callers put baseUrl in front and their own &q=
        // command after it.
        StringBuilder sb = new StringBuilder().append("getService.aspx").append("?model=").append(platformModel)
                .append("&deviceId=")
                .append(deviceId)
                .append("&deviceToken=")
                .append(DynamicActivity.instance.getRegistrationId())
                .append("&deviceLanguage=")
                .append(Locale.getDefault().getLanguage())
                .append("&deviceModel=").append(Uri.encode(deviceModel))
                .append("&fxContentVersion=").append(contentVersion)
                .append("&fxRootVersion=").append(fxRootVersion)
                .append("&osVersion=")
                .append(osVersion)
                .append("&companyId=").append(companyId)
                .append("&projectId=").append(projectId).append("&m=")
                .append(AppConfig.buildTag)
                .append("&screenWidth=").append(DynamicActivity.instance.getScreenWidth())
                .append("&screenHeight=").append(DynamicActivity.instance.getScreenHeight());

        return sb.toString();
    }
}
