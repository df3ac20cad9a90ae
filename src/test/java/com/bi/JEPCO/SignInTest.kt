/*
 * Exercises sign-in, registration, profile, language and logout through the real screens against
 * the test server state. requestCode and enterCode drive the phone-number and verification
 * screens, taking the code the server recorded in server.state.codes; signInByCode chains them to
 * a MainActivity controller. Toolbar menu items are fired through the popup menu shadow, and
 * dialogs are matched by their exact message text. That text is English because english runs
 * before each test; tests that need Arabic switch from the welcome screen. Assertions check both
 * what the screens show and what reached server.state.users and Globals' current user.
 */
package com.bi.JEPCO

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import com.bi.JEPCO.activities.BaseActivity
import com.bi.JEPCO.activities.accountmanagment.SubscriptionsManagementActivity
import com.bi.JEPCO.activities.main.MainActivity
import com.bi.JEPCO.activities.phonenumber.CodeVerificationActivity
import com.bi.JEPCO.activities.phonenumber.PhoneNumberActivity
import com.bi.JEPCO.activities.profile.MyProfileActivity
import com.bi.JEPCO.activities.profile.register.RegistrationActivity
import com.bi.JEPCO.activities.subscriptions.add.bulk.AddMultiSubscriptionsActivity
import com.bi.JEPCO.activities.welcome.WelcomeActivity
import com.bi.JEPCO.helpers.Globals
import com.bi.JEPCO.helpers.PrefsHelper
import com.bi.JEPCO.server.UserRec
import com.hbb20.CountryCodePicker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SignInTest : AppTest() {
    /**
     * Sets the app language before each test so the English literals in assertions match the
     * screens.
     */
    @Before
    fun english() = BaseActivity.setLanguage(app, "en")

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    /**
     * Null when the field has no error set.
     */
    private fun error(a: Activity, id: Int) = a.findViewById<EditText>(id).error?.toString()

    /** Waits for a shown dialog with [message]; returns it. */
    private fun dialog(message: String) = until {
        // Compares the whole message, so a dialog whose message only starts with the text does not
        // match.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(R.id.tv_message)?.text?.toString() == message }
    }

    private fun menu(main: Activity, item: Int) {
        // Opens the toolbar's popup; the item is then fired by calling the popup's click listener
        // directly, not by clicking a menu view.
        main.findViewById<View>(R.id.toolbar_btn_more).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(item))
    }

    /** The phone-number screen: a Jordanian number typed, the code asked for; the verification screen opened. */
    private fun requestCode(local: String): CodeVerificationActivity {
        // setup takes the screen through create, start and resume before it is used.
        val phone = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        // With Jordan selected, the local number is sent with the +962 prefix, which is the key
        // the server stores codes and users under.
        phone.findViewById<CountryCodePicker>(R.id.ccp).setCountryForNameCode("JO")
        text(phone, R.id.et_m_number, local)
        phone.findViewById<View>(R.id.btn_get_v_code).performClick()
        return launch(nextStarted(phone))
    }

    private fun enterCode(verify: Activity, code: String) {
        // Puts one digit in each of the four boxes; a code shorter than four characters makes
        // substring throw.
        listOf(R.id.et_code_1, R.id.et_code_2, R.id.et_code_3, R.id.et_code_4).forEachIndexed { i, id -> text(verify, id, code.substring(i, i + 1)) }
        verify.findViewById<View>(R.id.btn_verify).performClick()
    }

    /** Signs in through the sign-in screens; [user] is on the server first. */
    private fun signInByCode(user: UserRec): ActivityController<MainActivity> {
        // The user is put on the server first, so verification treats the number as known and goes
        // to MainActivity rather than registration.
        server.state.users[user.mobileNumber] = user
        // Removing "+962" gives back the local part that the phone screen expects.
        val verify = requestCode(user.mobileNumber.removePrefix("+962"))
        enterCode(verify, server.state.codes[user.mobileNumber]!!)
        // Returns the controller rather than the activity so a later recreate can be seen through
        // controller.get().
        return Robolectric.buildActivity(MainActivity::class.java, nextStarted(verify)).setup()
    }

    /**
     * A null third name leaves the profile incomplete, which drives the missing-info test.
     */
    private fun sami(third: String? = "Ali") = UserRec("+962790000001").apply {
        firstName = "Sami"; secondName = "Omar"; thridName = third; lastName = "Haddad"; nationalId = "9871234567"
        dateOfBirth = "1990-01-01"; gender = "Male"
    }

    private fun registration(local: String): RegistrationActivity {
        val verify = requestCode(local)
        // The number is unknown to the server, so a correct code leads to RegistrationActivity.
        enterCode(verify, server.state.codes["+962$local"]!!)
        return launch(nextStarted(verify))
    }

    private fun nationality(a: Activity, position: Int) {
        // Spinner selection callbacks are posted, so the main looper is idled to run them.
        // Position 0 brings the 10-digit national number rule and nationalityID 1; position 1
        // brings the 5-character minimum and nationalityID 2.
        a.findViewById<Spinner>(R.id.sp_nationality).setSelection(position)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun welcomeStoresLanguageAndOpensPhoneNumber() {
        // The language preference is cleared so the welcome screen starts with no choice stored.
        PrefsHelper.setPrefsStringValue(app, "language", null)
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btn_english).performClick()
        // The default of "ar" shows that "en" was really written.
        assertEquals("en", PrefsHelper.getPrefsStringValue(app, "language", "ar"))
        assertEquals(PhoneNumberActivity::class.java.name, nextStarted(welcome).component!!.className)
        assertTrue(welcome.isFinishing)
    }

    @Test
    fun knownNumberSignsInAndUnknownOpensRegistration() {
        server.state.users["+962790000001"] = sami()
        val verify = requestCode("790000001")
        // The message confirms the verification screen opened in English for this number.
        assertEquals("Enter the 4-digit code sent to your mobile.", verify.findViewById<TextView>(R.id.tv_msg).text.toString())
        // The code pasted whole into the first box spreads over the four.
        text(verify, R.id.et_code_1, server.state.codes["+962790000001"]!!)
        verify.findViewById<View>(R.id.btn_verify).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(verify).component!!.className)
        assertEquals("Sami", Globals.getCurrentUser(app)!!.fName)
        assertEquals("+962790000001", Globals.getCurrentUser(app)!!.mNumber)

        val unknown = requestCode("790000002")
        enterCode(unknown, server.state.codes["+962790000002"]!!)
        val next = nextStarted(unknown)
        assertEquals(RegistrationActivity::class.java.name, next.component!!.className)
        // The full number is passed on so registration knows which mobile it is for.
        assertEquals("+962790000002", next.getStringExtra("mnumber"))
    }

    @Test
    fun registerStoresUserThenAddSubscriptionsLeadsToMain() {
        val reg = registration("790000002")
        text(reg, R.id.et_f_name, "Lina"); text(reg, R.id.et_s_name, "Omar"); text(reg, R.id.et_t_name, "Ali"); text(reg, R.id.et_l_name, "Haddad")
        nationality(reg, 0)
        text(reg, R.id.et_i_number, "9871234567")
        text(reg, R.id.et_email, "lina@example.com")
        // Tapping the date field opens the date picker dialog, which is the latest dialog.
        reg.findViewById<View>(R.id.et_dob).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months start at 0, so 4 is May and the field shows 1990-05-12.
        picker.updateDate(1990, 4, 12)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("1990-05-12", reg.findViewById<EditText>(R.id.et_dob).text.toString())
        reg.findViewById<RadioButton>(R.id.rb_female).isChecked = true
        reg.findViewById<View>(R.id.btn_register).performClick()

        val next = nextStarted(reg)
        assertEquals(AddMultiSubscriptionsActivity::class.java.name, next.component!!.className)
        val stored = server.state.users["+962790000002"]!!
        // Every entered field reaches the server unchanged, and the checked radio button is stored
        // as "Female".
        assertEquals(listOf("Lina", "Omar", "Ali", "Haddad", "9871234567", "lina@example.com", "1990-05-12", "Female"),
            listOf(stored.firstName, stored.secondName, stored.thridName, stored.lastName, stored.nationalId, stored.email, stored.dateOfBirth, stored.gender))
        // Nationality position 0 is stored as ID 1.
        assertEquals(1, stored.nationalityID)
        assertEquals("Lina", Globals.getCurrentUser(app)!!.fName)

        val add = launch<AddMultiSubscriptionsActivity>(next)
        val later = add.findViewById<View>(R.id.btn_add_later)
        // The add-later button is shown to a newly registered user and leads straight to main.
        assertEquals(View.VISIBLE, later.visibility)
        later.performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(add).component!!.className)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun idCardPhotoFillsTheForm() {
        val reg = registration("790000002")
        nationality(reg, 0)
        // The actions that include the card photo are visible once nationality position 0 is
        // chosen.
        assertEquals(View.VISIBLE, reg.findViewById<View>(R.id.actions_wrapper).visibility)
        // Camera permission and a capture handler are set up here only, since the other tests need
        // no camera.
        shadowOf(app as Application).grantPermissions(Manifest.permission.CAMERA)
        val camera = ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "camera"; name = "camera.Camera" } }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera)
        reg.findViewById<View>(R.id.btn_ocr).performClick()

        val capture = shadowOf(reg).nextStartedActivityForResult.intent
        @Suppress("DEPRECATION") val uri = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val card = Bitmap.createBitmap(1400, 900, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card).apply { drawColor(Color.WHITE) }
        val paint = Paint().apply { color = Color.BLACK; textSize = 64f; isAntiAlias = true }
        canvas.drawText("Name: Sami Omar Ali Haddad", 60f, 120f, paint)
        // The sex spelled out and a second date (expiry) after the birth date.
        listOf("9871234567", "Sex: FEMALE", "12/05/1990 Amman", "03/02/2031 expiry").forEachIndexed { i, line -> canvas.drawText(line, 60f, 420f + i * 130, paint) }
        // The card is written through the content resolver to the URI the screen asked the camera
        // to fill.
        app.contentResolver.openOutputStream(uri)!!.use { card.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        // An empty result Intent is enough; the photo reaches the screen only through that URI.
        shadowOf(reg).receiveResult(capture, Activity.RESULT_OK, Intent())

        // The screen asks the user to check what was read before the test reads the fields.
        dialog("Please check the details read from the ID card.")
        // Waits because the fields may still be empty when the dialog shows.
        until { reg.findViewById<EditText>(R.id.et_i_number).text.toString().takeIf { it.isNotEmpty() } }
        assertEquals("9871234567", reg.findViewById<EditText>(R.id.et_i_number).text.toString())
        assertEquals(listOf("Sami", "Omar", "Ali", "Haddad"), listOf(R.id.et_f_name, R.id.et_s_name, R.id.et_t_name, R.id.et_l_name).map { reg.findViewById<EditText>(it).text.toString() })
        // The first date on the card, 12/05/1990, is read day first as the birth date; the later
        // expiry date is not used.
        assertEquals("1990-05-12", reg.findViewById<EditText>(R.id.et_dob).text.toString())
        // "Sex: FEMALE" on the card ticks the female option.
        assertTrue(reg.findViewById<RadioButton>(R.id.rb_female).isChecked)
    }

    @Test
    fun profileFromMenuSendsChangesOrSaysNothingChanged() {
        val main = signInByCode(sami()).get()
        menu(main, R.id.my_profile)
        val profile = launch<MyProfileActivity>(nextStarted(main))
        assertEquals("Sami", profile.findViewById<EditText>(R.id.et_f_name).text.toString())
        assertEquals("9871234567", profile.findViewById<EditText>(R.id.et_i_number).text.toString())

        profile.findViewById<View>(R.id.btn_save).performClick()
        // Saving with no edits shows the nothing-changed dialog, and No keeps the profile open.
        dialog("Nothing has changed. Close anyway?").findViewById<View>(R.id.btn_no).performClick()

        text(profile, R.id.et_email, "sami@example.com")
        profile.findViewById<View>(R.id.btn_save).performClick()
        // Waits until the edited email reaches the server, then until the screen closes.
        until { server.state.users["+962790000001"]!!.email }
        until { profile.isFinishing.takeIf { it } }
        assertEquals("Changes saved", ShadowToast.getTextOfLatestToast())
        assertEquals("sami@example.com", Globals.getCurrentUser(app)!!.email)
        // Fields that were not edited keep their values on the server.
        assertEquals("Ali", server.state.users["+962790000001"]!!.thridName)
    }

    @Test
    fun missingInfoDialogOpensProfileMarkingTheEmptyFields() {
        val main = signInByCode(sami(third = null)).get()
        // The subscription management screen comes from the toolbar menu.
        menu(main, R.id.subscription_management)
        val subs = launch<SubscriptionsManagementActivity>(nextStarted(main))
        // Adding a sub account with an incomplete profile shows the missing-info dialog instead.
        subs.findViewById<View>(R.id.btn_add_sub_account).performClick()
        dialog("Your profile is missing some information. Complete it now?").findViewById<View>(R.id.btn_yes).performClick()
        val next = nextStarted(subs)
        // Yes opens the profile with from_dialog set to true.
        assertTrue(next.getBooleanExtra("from_dialog", false))

        val profile = launch<MyProfileActivity>(next)
        // Opened from the dialog, the profile marks the empty third name as required.
        assertEquals("Required", error(profile, R.id.et_t_name))
        text(profile, R.id.et_t_name, "Ali")
        profile.findViewById<View>(R.id.btn_save).performClick()
        until { server.state.users["+962790000001"]!!.thridName }
        until { Globals.getCurrentUser(app)!!.tName?.takeIf { it == "Ali" } }
        // Once every field is filled, the stored user reports allEntered.
        assertTrue(Globals.getCurrentUser(app)!!.allEntered)
    }

    @Test
    fun changeLanguageFlipsPrefsAndRecreatesInOtherLocale() {
        val controller = signInByCode(sami())
        val before = controller.get()
        // The user starts in English, so changing language switches to Arabic.
        menu(before, R.id.change_language)
        // Idling lets the recreate run before the controller is read again.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("ar", PrefsHelper.getPrefsStringValue(app, "language", "en"))
        val after = controller.get()
        // The controller now holds a new activity instance, created in the Arabic locale with a
        // right-to-left layout.
        assertTrue(after !== before)
        assertEquals("ar", after.resources.configuration.locales[0].language)
        assertEquals(View.LAYOUT_DIRECTION_RTL, after.resources.configuration.layoutDirection)
    }

    /** The texts a screen shows, its views walked depth first. */
    private fun texts(v: View): List<String> =
        if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun arabicFromWelcomeIsArabicRightToLeftUntilEnglishFromMenu() {
        // An Arabic context supplies the expected strings independently of the locale the app is
        // using.
        val ar = app.createConfigurationContext(Configuration().apply { setLocale(Locale("ar")) })
        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()
        welcome.findViewById<View>(R.id.btn_arabic).performClick()
        val phone = launch<PhoneNumberActivity>(nextStarted(welcome)).window.decorView
        assertTrue(texts(phone).containsAll(listOf(ar.getString(R.string.m_number), ar.getString(R.string.send_code))))
        assertEquals(View.LAYOUT_DIRECTION_RTL, phone.layoutDirection)
        // Requesting a code with no number raises the fill-all dialog, whose message and OK button
        // are in Arabic and laid out right to left.
        phone.findViewById<View>(R.id.btn_get_v_code).performClick()
        val alert = dialog(ar.getString(R.string.fill_all)).window!!.decorView
        assertEquals(ar.getString(R.string.ok), alert.findViewById<Button>(R.id.btn_ok).text.toString())
        assertEquals(View.LAYOUT_DIRECTION_RTL, alert.layoutDirection)

        // The Arabic choice made on the welcome screen stays in effect through sign-in to main.
        val controller = signInByCode(sami())
        val tabs = listOf(R.string.home, R.string.contact_us, R.string.services)
        assertTrue(texts(controller.get().window.decorView).containsAll(tabs.map { ar.getString(it) }))
        assertEquals(View.LAYOUT_DIRECTION_RTL, controller.get().window.decorView.layoutDirection)
        // From Arabic, the language menu switches to English and back to left-to-right.
        menu(controller.get(), R.id.change_language)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("en", PrefsHelper.getPrefsStringValue(app, "language", "ar"))
        assertTrue(texts(controller.get().window.decorView).containsAll(listOf("Home", "Contact Us", "Services")))
        assertEquals(View.LAYOUT_DIRECTION_LTR, controller.get().window.decorView.layoutDirection)
    }

    @Test
    fun logoutAfterConfirmClearsUserAndOpensPhoneNumber() {
        val main = signInByCode(sami()).get()
        menu(main, R.id.logout)
        // Logout happens only after Yes on the confirmation dialog.
        dialog("Are you sure you want to log out?").findViewById<View>(R.id.btn_yes).performClick()
        assertNull(Globals.getCurrentUser(app))
        assertEquals(PhoneNumberActivity::class.java.name, nextStarted(main).component!!.className)
        assertTrue(main.isFinishing)
    }

    @Test
    fun shortNumberWrongCodeAndResend() {
        val phone = Robolectric.buildActivity(PhoneNumberActivity::class.java).setup().get()
        // Four digits fail the 9-digit rule, so no code is requested.
        text(phone, R.id.et_m_number, "7900")
        phone.findViewById<View>(R.id.btn_get_v_code).performClick()
        assertEquals("Mobile number must be 9 digits", error(phone, R.id.et_m_number))
        dialog("Please fill all required fields.")
        assertTrue(server.state.codes.isEmpty())

        val verify = requestCode("790000001")
        val code = server.state.codes["+962790000001"]!!
        // Picks a code that is certain to differ from the real one.
        enterCode(verify, if (code == "1111") "2222" else "1111")
        dialog("The verification code is not correct")
        // A wrong code leaves the verification screen open.
        assertFalse(verify.isFinishing)

        val resend = verify.findViewById<RelativeLayout>(R.id.btn_resend)
        assertFalse(resend.isEnabled)
        // Advancing 121 seconds of main-looper time runs out the wait before resend is allowed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121))
        assertEquals("Resend", (resend.getChildAt(1) as Button).text.toString())
        // The codes are cleared so that the code found next can only have come from the resend.
        server.state.codes.clear()
        resend.performClick()
        val again = until { server.state.codes["+962790000001"] }
        // Verify is disabled again until the resent code arrives.
        until { verify.findViewById<View>(R.id.btn_verify).isEnabled.takeIf { it } }
        enterCode(verify, again)
        // The number is unknown to the server, so the correct code opens registration.
        assertEquals(RegistrationActivity::class.java.name, nextStarted(verify).component!!.className)
    }

    @Test
    fun missingFieldsAndIdLengthRulesSendNothing() {
        val reg = registration("790000002")
        // The first name is left empty to get the required error.
        text(reg, R.id.et_s_name, "Omar"); text(reg, R.id.et_t_name, "Ali"); text(reg, R.id.et_l_name, "Haddad")
        text(reg, R.id.et_dob, "1990-05-12")
        nationality(reg, 0)
        // Five digits fail the 10-digit rule for nationality position 0.
        text(reg, R.id.et_i_number, "12345")
        reg.findViewById<View>(R.id.btn_register).performClick()
        assertEquals("Required", error(reg, R.id.et_f_name))
        assertEquals("National number must be 10 digits", error(reg, R.id.et_i_number))
        nationality(reg, 1)
        // Position 1 allows shorter IDs, but four characters fall below its 5-character minimum.
        text(reg, R.id.et_i_number, "1234")
        reg.findViewById<View>(R.id.btn_register).performClick()
        assertEquals("Must not be less than 5 characters", error(reg, R.id.et_i_number))
        // No failed attempt creates the user on the server.
        assertFalse(server.state.users.containsKey("+962790000002"))

        // The profile screen keeps the same rules.
        val main = signInByCode(sami()).get()
        menu(main, R.id.my_profile)
        val profile = launch<MyProfileActivity>(nextStarted(main))
        text(profile, R.id.et_i_number, "12345")
        profile.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("National number must be 10 digits", error(profile, R.id.et_i_number))
        // Ten characters with a letter pass the length check but fail as an invalid number.
        text(profile, R.id.et_i_number, "98a1234567")
        profile.findViewById<View>(R.id.btn_save).performClick()
        assertEquals("Invalid number", error(profile, R.id.et_i_number))
        // Nationality position 1 accepts five characters, so this save goes through and stores
        // nationalityID 2.
        nationality(profile, 1)
        text(profile, R.id.et_i_number, "12345")
        text(profile, R.id.et_f_name, "Samir")
        profile.findViewById<View>(R.id.btn_save).performClick()
        until { server.state.users["+962790000001"]!!.firstName?.takeIf { it == "Samir" } }
        assertEquals(2, server.state.users["+962790000001"]!!.nationalityID)
    }
}
