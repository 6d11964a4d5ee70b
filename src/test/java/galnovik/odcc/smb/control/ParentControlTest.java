package galnovik.odcc.smb.control;

import android.os.Message;

import java.util.List;

import galnovik.odcc.smb.CloudTest;
import galnovik.odcc.smb.application.SMBClientApplication;
import galnovik.odcc.smb.mode.SMBAPPCloud.RouteInfo;
import galnovik.odcc.smb.mode.SMBAPPCloud.TrainInfo;
import galnovik.odcc.smb.mode.User;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class ParentControlTest extends CloudTest {

    private ParentControl control;

    @Before
    public void setUp() {
        control = new ParentControl(RuntimeEnvironment.getApplication(), handler);
    }

    private static User user(String phone, String password) {
        User user = new User();
        user.userid = phone;
        user.password = password;
        return user;
    }

    @Test
    public void knownUserLogsInAndBecomesTheAppsUser() {
        User user = user("13800000000", "123456");
        control.login(user);
        Message msg = nextMessage();
        assertEquals(ParentControl.LOGIN_SUCCESS, msg.what);
        assertSame(user, msg.obj);
        assertEquals("张三", user.username);
        assertEquals("zhangsan@example.com", user.email);
        assertFalse(user.token.isEmpty());
        assertSame(user, SMBClientApplication.user);
        assertEquals(user.token, SMBClientApplication.application.getUser_2().token);
    }

    @Test
    public void wrongPasswordIsRefused() {
        control.login(user("13800000000", "000000"));
        assertEquals(ParentControl.LOGIN_FAIL, nextMessage().what);
        assertNull(SMBClientApplication.user);
    }

    @Test
    public void serverDownIsNetworkError() {
        String url = System.getProperty("smb.service.url");
        System.setProperty("smb.service.url", "http://127.0.0.1:1/SMBCloud/services/APPWebService");
        try {
            control.login(user("13800000000", "123456"));
            assertEquals(ParentControl.NETWORK_ERROR, nextMessage().what);
        } finally {
            System.setProperty("smb.service.url", url);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void routesThenTheirAvailableTrains() {
        control.queryRouteInfo();
        Message msg = nextMessage();
        assertEquals(ParentControl.QUERY_ROUTE_INFO_SUCCESS, msg.what);
        List<RouteInfo> routes = (List<RouteInfo>) msg.obj;
        assertEquals(2, routes.size());
        assertEquals("光谷广场", routes.get(0).getStartStationName());
        assertEquals("未来科技城", routes.get(0).getEndStationName());

        control.queryAvailableTrains(routes.get(1).getRouteID());
        msg = nextMessage();
        assertEquals(ParentControl.QUERY_TRAIN_INFO_SUCCESS, msg.what);
        List<TrainInfo> trains = (List<TrainInfo>) msg.obj;
        assertEquals(4, trains.size());
        for (TrainInfo train : trains) {
            assertTrue(train.getDeparturetime() > System.currentTimeMillis());
            assertEquals(4, train.getFreeseatcnt());
            assertFalse(train.getCarInfo().getDriverName().isEmpty());
        }
    }
}
