/*
 * Checks device data in both directions. A get-prop reply is parsed by IotResultUtils and read
 * through CookStatus into a KCookStatus. A KCookProfile is turned into a hex program and read
 * back. The reply tests fix which values the status must yield for a full reply, and which
 * defaults it keeps for an error reply. The profile tests check the hex length, the trailing CRC,
 * the round trip, and the fallback for input that can't be parsed.
 */
package com.fenlalia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenlalia.core.iot.profile.CookProfileUtils;
import com.fenlalia.core.iot.profile.KCookProfile;
import com.fenlalia.core.iot.status.CookStatus;
import com.fenlalia.core.iot.status.KCookStatus;
import com.fenlalia.core.utils.IotResultUtils;

import com.fenlalia.app.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Device replies read by the status classes, and cook programs built by the profile classes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceDataTest {

    @Before
    public void setUp() {
        AppTestSupport.server();
    }

    @Test
    public void getPropReplyIsReadByTheRiceCookerStatus() {
        String reply = "{\"code\":0,\"message\":\"ok\",\"result\":[\"2\",\"010000000b\",\"002d00\","
                + "\"001e0f\",\"000000\",\"000000\",\"3\",\"0c\",\"64\",\"1\",\"12\",\"0\",\"0\",\"\",\"0\",\"0\"]}";
        CookStatus status = new CookStatus("sim.k", Constants.K_MODELS[0]);
        status.setData(IotResultUtils.getMiotResult(reply));

        KCookStatus k = status.toKCookStatus();
        assertTrue(k.isOnline());
        assertTrue(k.isCooking());
        assertEquals(11, k.getMenuId());
        assertEquals(45, k.getCookTime());
        // The expected countdown is written as 30 * 60 + 15, that is 1815.
        assertEquals(30 * 60 + 15, k.getCookCountDownTimer());
        assertEquals(12, k.getRiceId());
        assertEquals(3, k.getTaste());
        assertEquals(100, k.getTemp());
    }

    @Test
    public void aReplyWithoutValuesLeavesTheCookerOfflineAndReadable() {
        CookStatus status = new CookStatus("sim.k", Constants.K_MODELS[0]);
        // The reply has only a code and no result list, so no values can be read. The status must
        // still come out offline, with a zero error code and countdown, instead of failing.
        status.setData(IotResultUtils.getMiotResult("{\"code\":-2}"));

        KCookStatus k = status.toKCookStatus();
        assertFalse(k.isOnline());
        assertEquals(0, k.getErrorCode());
        assertEquals(0, k.getCookCountDownTimer());
    }

    @Test
    public void riceCookerProgramCarriesItsSettingsAndCrc() {
        KCookProfile profile = KCookProfile.fromData(KCookProfile.DEF_DATA, Constants.K_MODELS[0]);
        profile.setRiceId(3056);
        profile.setTaste(2);
        profile.setOrder(true);
        profile.setOrderTimeHour(7);
        profile.setOrderTimeMinute(30);
        String hex = profile.toHexData();

        // 266 hex characters are 133 bytes. The last two bytes, the hex from index 262 on, must be
        // the CRC that calcrc gives over the first 131 bytes, written as four lowercase
        // zero-padded hex digits.
        assertEquals(266, hex.length());
        byte[] bytes = CookProfileUtils.stringToBytes(hex);
        int crc = CookProfileUtils.calcrc(bytes, bytes.length - 2);
        assertEquals(String.format("%04x", crc & 0xFFFF), hex.substring(262));

        KCookProfile back = KCookProfile.fromData(hex, Constants.K_MODELS[0]);
        assertEquals(3056, back.getRiceId());
        assertEquals(2, back.getTaste());
        assertTrue(back.isOrder());
        assertEquals(7, back.getOrderTimeHour());
        assertEquals(30, back.getOrderTimeMinute());
    }

    @Test
    public void anInvalidProgramFallsBackToTheDefault() {
        // "zz" is not hex, so this data can't be parsed. The result must turn into exactly the
        // same hex as the default program, even though the default here is built with a null
        // model.
        KCookProfile profile = KCookProfile.fromData("0110zz", Constants.K_MODELS[0]);
        assertEquals(KCookProfile.fromData(KCookProfile.DEF_DATA, null).toHexData(), profile.toHexData());
    }
}
