package com.teltario.healthConnect.dataParser

import android.os.Looper
import com.teltario.stubs.cloud.CloudServerStandIn
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The cloud health-data jobs of CloudApiConnector, against the loopback server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CloudApiConnectorTest {
    @get:Rule val folder = TemporaryFolder()
    private lateinit var server: CloudServerStandIn
    private val connector = CloudApiConnector()
    private lateinit var cusId: String
    private lateinit var ticket: String

    @Before fun setUp() {
        server = CloudServerStandIn(folder.root)
        server.start()
        cusId = server.addAccount("a@mail.example", "pw")
        ticket = server.issueTicket(cusId)
    }

    @After fun tearDown() = server.stop()

    /** Runs one call and turns the main looper until it reports (status, body). */
    private fun call(block: ((String, String) -> Unit) -> Unit): Pair<String, String> {
        var result: Pair<String, String>? = null
        block { status, body -> result = status to body }
        val end = System.currentTimeMillis() + 10000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result!!
    }

    private fun historic(start: String) = HistoricData(cusId, "HC-A04", "watch", "SN1", start, "UTC", "AAEC", "", "", "1.0", "2.0")

    @Test fun uploadedDataIsDownloadedForItsDateRangeOnly() {
        assertEquals("200 OK", call { connector.uploadHistoricData(ticket, historic("2024-05-01 08:00:00"), it) }.first)
        call { connector.uploadHistoricData(ticket, historic("2024-05-03 08:00:00"), it) }

        val (status, body) = call { connector.downloadHistoricData(cusId, ticket, "2024-05-01 00:00:00", "2024-05-01 23:59:59", false, it) }

        assertEquals("200 OK", status)
        val data = JSONObject(body).getJSONArray("data")
        assertEquals(1, data.length())
        assertEquals("AAEC", data.getJSONObject(0).getString("value"))
    }

    @Test fun anExpiredTicketGetsNoBody() {
        server.ticketLifetimeMillis = -1
        val expired = server.issueTicket(cusId)

        val (status, body) = call { connector.downloadHistoricData(cusId, expired, "", "", false, it) }

        assertTrue(status != "200 OK")
        assertEquals("", body)
    }

    @Test fun profileWithPictureIsStoredAndReadBack() {
        val profile = UserProfileData("com.teltario.user.profile", cusId, "Ann", "2024-05-01", "F", "1990/01/01", "", "1",
            listOf(BodyMeasurementData("2024-05-01", "160", "64", "", "20", "17", "", "")))
        val picture = byteArrayOf(1, 2, 3, 4)

        assertEquals("200 OK", call { connector.postUserProfileDataToCloud(profile, picture, ticket, it) }.first)
        val record = JSONObject(call { connector.getUserProfile(cusId, ticket, it) }.second).getJSONArray("records").getJSONObject(0)

        assertEquals("25.0", record.getString("BMI"))
        assertEquals(picture.toList(), File(folder.root, record.getString("Pic")).readBytes().toList())
    }

    @Test fun familyShareInvitationAcceptedGivesTheContactsHealthData() {
        val otherId = server.addAccount("b@mail.example", "pw")
        val otherTicket = server.issueTicket(otherId)
        call { connector.uploadHistoricData(otherTicket, historic("2024-05-01 08:00:00").apply { cusid = otherId }, it) }

        call { connector.hcAddSphereContacts(cusId, ticket, "b@mail.example", "Bee", it) }
        val invitations = JSONObject(call { connector.hcGetInvitationContacts(otherId, otherTicket, it) }.second)
        assertEquals("a@mail.example", invitations.getJSONArray("invitation_contacts").getString(0))
        call { connector.hcAcceptInvitation(otherId, otherTicket, "a@mail.example", 1, it) }

        val health = JSONObject(call { connector.hcGetHealthData(cusId, ticket, otherId, 0, 10, it) }.second)
        assertEquals("SN1", health.getJSONArray("health_data_list").getJSONObject(0).getString("device_id"))
        val contacts = JSONObject(call { connector.hcGetSphereContacts(cusId, ticket, it) }.second)
        assertEquals(otherId, contacts.getJSONArray("sphere_contacts").getJSONObject(0).getString("user_cusid"))
    }

    @Test fun womanHealthUploadedIsDownloaded() {
        call { connector.hcUploadWomanHealth(WomanHealthData(cusId, ticket, 5, 28, 1714521600, listOf(1714521600)), it) }

        val body = JSONObject(call { connector.hcDownloadWomanHealth(cusId, ticket, it) }.second)

        assertEquals(28, body.getInt("menstrual_cycle"))
        assertEquals(1714521600, body.getJSONArray("menstrual_date_list").getInt(0))
    }
}
