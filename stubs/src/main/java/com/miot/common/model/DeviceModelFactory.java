// Stand-in for the MIoT SDK (a simulated cloud), written from this project's callers.
package com.miot.common.model;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/** Builds DeviceModel objects from the app's asset, which must describe the model (device element). */
public final class DeviceModelFactory {
    private DeviceModelFactory() {
    }

    public static DeviceModel createDeviceModel(Context context, String model, String url)
            throws DeviceModelException {
        if (model == null || model.isEmpty()) {
            throw new DeviceModelException("empty model");
        }
        try (InputStream in = context.getAssets().open(url)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "device".equals(parser.getName())
                        && model.equals(parser.getAttributeValue(null, "model"))) {
                    return new DeviceModel(model, url);
                }
            }
        } catch (Exception e) {
            throw new DeviceModelException("cannot read " + url + ": " + e);
        }
        throw new DeviceModelException(model + " is not described in " + url);
    }
}
