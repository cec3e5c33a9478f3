/*
 * Exercises BookingRepository's page merging against two backends. The first is the shared
 * BackendStub, started on its default port before each test. The second is a throwaway HttpServer
 * whose answers break paging in controlled ways. One test checks that later pages are fetched only
 * when the first page's total calls for them, and that their lists are appended. The other checks
 * that paging stops and keeps what it already has when a later page fails or comes back empty.
 */
package com.cytevik.customer.fitnessmodule.repository

import com.cytevik.customer.CustomerApp
import com.cytevik.customer.fitnessmodule.api.FitnessApiService
import com.cytevik.stub.BackendStub
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BookingRepositoryTest {

    /**
     * A getter, so each use reads the repository from the application Robolectric created for the
     * current test.
     */
    private val repository get() = CustomerApp.instance.bookingRepository

    @Before
    fun startStub() {
        BackendStub.start(BackendStub.DEFAULT_PORT)
    }

    @After
    fun stopStub() = BackendStub.stop()

    @Test
    fun pagesAreFetchedUntilTheFirstPagesTotalAndMerged() = runBlocking {
        val start = LocalDate.now().atStartOfDay()
        // 144 sessions: page 2 is fetched, its lists appended, and pageInfo is the last page's
        val schedule = repository.getTrainingSchedules("1", "org-1", start.toString(), start.plusDays(3).toString())!!
        // Three days at 48 sessions a day is 144, more than one page of 100, so page 2 had to be
        // requested and appended.
        assertEquals(144, schedule.sessions!!.size)
        assertEquals(2, schedule.pageInfo!!.pageNumber)
        // 48 sessions in one day: a single page, nothing more is asked for
        val oneDay = repository.getTrainingSchedules("1", "org-1", start.toString(), start.plusDays(1).toString())!!
        assertEquals(48, oneDay.sessions!!.size)
        assertEquals(1, oneDay.pageInfo!!.pageNumber)

        // 112 memberships at centre 1, inactive ones included: pages 1 and 2 merged
        val memberships = repository.getClassMemberships(1, 501)!!
        // Counting distinct ids rather than list size shows that page 2 added new memberships
        // instead of repeating page 1.
        assertEquals(112, memberships.memberships!!.map { it.id }.toSet().size)
        assertEquals(2, memberships.pageInfo!!.pageNumber)
        assertTrue(memberships.memberships!!.all { it.centerId == "1" })
        // Centre 2's packages fit on one page.
        assertEquals(6, repository.getClassPackages(2, 501)!!.packages!!.size)
    }

    @Test
    fun pagingEndsWhenALaterPageFailsOrBringsNothing() = runBlocking {
        // a backend whose totals promise more than its later pages give
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") { exchange ->
            val query = exchange.requestURI.query
            // Queries without "page_no=1&" are later pages: centre 1's later pages fail with 500,
            // and others get an empty membership list plus one package. First pages promise a
            // larger total than they hold.
            val body = when {
                "page_no=1&" !in query -> if ("center_id=1&" in query) null else """{"memberships":[],"packages":[{"id":"p-2"}]}"""
                "memberships" in exchange.requestURI.path -> """{"memberships":[{"id":"m-1"}],"pageInfo":{"totalCount":3}}"""
                else -> """{"pageInfo":{"totalCount":2}}"""
            }?.toByteArray()
            // A length of -1 tells HttpServer there is no body, which matches the empty write
            // below.
            exchange.sendResponseHeaders(if (body == null) 500 else 200, body?.size?.toLong() ?: -1)
            exchange.responseBody.use { it.write(body ?: ByteArray(0)) }
        }
        server.start()
        try {
            // newBuilder keeps the app's Retrofit client and converters but points requests at
            // this server.
            val repository = BookingRepository(CustomerApp.instance.retrofit.newBuilder()
                .baseUrl("http://localhost:${server.address.port}/").build().create(FitnessApiService::class.java))
            // Bounds the block at ten seconds, so a repository that keeps asking for pages fails
            // instead of hanging.
            withTimeout(10_000) {
                // page 2 fails; page 2 is empty; page one has a total but no list to add to
                assertEquals(listOf("m-1"), repository.getClassMemberships(1, 501)!!.memberships!!.map { it.id })
                assertEquals(listOf("m-1"), repository.getClassMemberships(2, 501)!!.memberships!!.map { it.id })
                // Page 2 did bring package p-2, yet the result stays null because the first page
                // had no list to append it to.
                assertNull(repository.getClassPackages(2, 501)!!.packages)
            }
        } finally {
            server.stop(0)
        }
    }
}
