package cyrivan.itdivision.binusmobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import cyrivan.itdivision.binusmobile.dataaccess.sqlite.PersonalInfoDAO;
import cyrivan.itdivision.binusmobile.model.PersonalInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.RunApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

    @Test
    public void startWithoutServiceSavesGuestDeviceAndOffersToClose() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunApp.settle();

        PersonalInfoDAO dao = new PersonalInfoDAO(activity);
        dao.open();
        PersonalInfo device = dao.getAllPersonalInfo();
        dao.close();
        assertEquals("1", device.getId());
        assertEquals("null", device.getBinusianId());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("WS Failed", shadowOf(dialog).getTitle().toString());
        assertEquals("Sorry, web service is not available.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
