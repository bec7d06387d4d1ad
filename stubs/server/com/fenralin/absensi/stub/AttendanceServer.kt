/*
 * Stand-in for the company's attendance server, which can't be had here: the REST API under /api/
 * that the app calls, on the JDK's HttpServer with Gson. It keeps its state in memory, is seeded by
 * its caller with one company and its users, and reads the time from the Clock it is given. Tests
 * start it in-process on port 8000; main() starts it alone with a demo set.
 */
package com.fenralin.absensi.stub

import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Clock
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.OffsetDateTime
import java.time.temporal.ChronoUnit
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

class AttendanceServer(
    private val company: Company,
    users: List<User>,
    private val clock: Clock = Clock.systemDefaultZone(),
) {
    class Company(
        val name: String,
        val latitude: Double,
        val longitude: Double,
        val radiusMeters: Int,
        val useLocationLock: Boolean,
        val useFaceBiometric: Boolean,
        @Transient val workStart: LocalTime = LocalTime.of(8, 0),
    )

    class User(
        val name: String,
        val email: String,
        @Transient val password: String,
        val role: String = "employee",
        val position: String? = null,
        val employeeCode: String? = null,
    )

    private class Attendance(
        val id: Int,
        val date: String,
        val checkIn: String,
        val status: String,
        val lateMinutes: Int?,
        val faceVerified: Boolean,
        val distanceIn: Int?,
        var checkOut: String? = null,
        var workMinutes: Int? = null,
    )

    private class Leave(val id: Int, val type: String, val startDate: String, val endDate: String, val reason: String) {
        val status = "pending"
    }

    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()
    private val users = users.associateBy { it.email.lowercase() }
    private val tokens = mutableMapOf<String, User>()
    private val attendance = mutableMapOf<User, MutableList<Attendance>>()
    private val leaves = mutableMapOf<User, MutableList<Leave>>()
    private val faces = mutableMapOf<User, String>()
    private var nextId = 1
    private var http: HttpServer? = null

    fun start(port: Int): AttendanceServer {
        http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/api/") { respond(it) }
            start()
        }
        return this
    }

    fun stop() {
        http?.stop(0)
    }

    @Synchronized
    private fun respond(ex: HttpExchange) {
        val (status, body) = try {
            route(ex)
        } catch (e: Exception) {
            400 to message("Permintaan tidak valid.")
        }
        val bytes = gson.toJson(body).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }

    private fun route(ex: HttpExchange): Pair<Int, Any> {
        val text = ex.requestBody.readBytes().decodeToString()
        val body = if (text.isBlank()) JsonObject() else JsonParser.parseString(text).asJsonObject
        val call = ex.requestMethod + " " + ex.requestURI.path.removePrefix("/api/")
        if (call == "POST login") return login(body)
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val user = tokens[token] ?: return 401 to message("Sesi berakhir. Silakan masuk lagi.")
        return when (call) {
            "POST logout" -> 200 to message("Berhasil keluar.").also { tokens.remove(token) }
            "GET today" -> 200 to mapOf("company" to company, "attendance" to today(user))
            "POST attendance/check-in" -> checkIn(user, body)
            "POST attendance/check-out" -> checkOut(user, body)
            "GET attendance" -> 200 to mapOf("items" to records(user).sortedByDescending { it.date })
            "GET leaves" -> 200 to mapOf("items" to leaves[user].orEmpty().reversed())
            "POST leaves" -> createLeave(user, body)
            "GET face/status" -> 200 to mapOf("registered" to (user in faces), "enrolled_at" to faces[user])
            "POST face/register" -> registerFace(user)
            else -> 404 to message("Tidak ditemukan.")
        }
    }

    private fun login(body: JsonObject): Pair<Int, Any> {
        val user = users[body["email"]?.asString?.trim()?.lowercase()]
        if (user == null || user.password != body["password"]?.asString) {
            return 401 to message("Email atau kata sandi salah.")
        }
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        val json = gson.toJsonTree(user).asJsonObject.apply { add("company", gson.toJsonTree(company)) }
        return 200 to mapOf("token" to token, "user" to json)
    }

    private fun records(user: User) = attendance.getOrPut(user) { mutableListOf() }

    private fun today(user: User) = records(user).find { it.date == LocalDate.now(clock).toString() }

    private fun checkIn(user: User, body: JsonObject): Pair<Int, Any> {
        if (today(user) != null) return refuse("Kamu sudah absen masuk hari ini.")
        val distance = distanceTo(body)
        outsideLock(distance)?.let { return it }
        val now = LocalTime.now(clock).truncatedTo(ChronoUnit.MINUTES)
        val late = Duration.between(company.workStart, now).toMinutes().toInt()
        val record = Attendance(
            id = nextId++,
            date = LocalDate.now(clock).toString(),
            checkIn = now.toString(),
            status = if (late > 0) "late" else "present",
            lateMinutes = late.takeIf { it > 0 },
            faceVerified = body["face_verified"]?.asBoolean == true,
            distanceIn = distance,
        )
        records(user).add(record)
        return 200 to mapOf("message" to "Absen masuk tercatat pukul ${record.checkIn}.", "attendance" to record)
    }

    private fun checkOut(user: User, body: JsonObject): Pair<Int, Any> {
        val record = today(user) ?: return refuse("Kamu belum absen masuk hari ini.")
        if (record.checkOut != null) return refuse("Kamu sudah absen pulang hari ini.")
        outsideLock(distanceTo(body))?.let { return it }
        val now = LocalTime.now(clock).truncatedTo(ChronoUnit.MINUTES)
        record.checkOut = now.toString()
        record.workMinutes = Duration.between(LocalTime.parse(record.checkIn), now).toMinutes().toInt()
        return 200 to mapOf("message" to "Absen pulang tercatat pukul ${record.checkOut}.", "attendance" to record)
    }

    /** Whole metres from the office (haversine), or null when the body gives no point. */
    private fun distanceTo(body: JsonObject): Int? {
        val lat = body["latitude"]?.asDouble ?: return null
        val lng = body["longitude"]?.asDouble ?: return null
        val dLat = Math.toRadians(lat - company.latitude)
        val dLng = Math.toRadians(lng - company.longitude)
        val a = sin(dLat / 2).pow(2) +
            cos(Math.toRadians(company.latitude)) * cos(Math.toRadians(lat)) * sin(dLng / 2).pow(2)
        return (2 * EARTH_RADIUS_M * asin(sqrt(a))).roundToInt()
    }

    private fun outsideLock(distance: Int?): Pair<Int, Any>? = when {
        !company.useLocationLock -> null
        distance == null -> refuse("Lokasi wajib dikirim: absensi memakai lock lokasi kantor.")
        distance > company.radiusMeters ->
            refuse("Kamu di luar radius kantor: $distance m dari kantor, batasnya ${company.radiusMeters} m.")
        else -> null
    }

    private fun createLeave(user: User, body: JsonObject): Pair<Int, Any> {
        val type = body["type"]?.asString
        if (type !in LEAVE_TYPES) return refuse("Jenis izin tidak dikenal.")
        val start = LocalDate.parse(body["start_date"].asString)
        val end = LocalDate.parse(body["end_date"].asString)
        if (end.isBefore(start)) return refuse("Tanggal selesai tidak boleh sebelum tanggal mulai.")
        val reason = body["reason"]?.asString.orEmpty().trim()
        if (reason.isEmpty()) return refuse("Alasan wajib diisi.")
        val leave = Leave(nextId++, type!!, start.toString(), end.toString(), reason)
        leaves.getOrPut(user) { mutableListOf() }.add(leave)
        return 200 to mapOf("message" to "Pengajuan tersimpan.", "leave" to leave)
    }

    private fun registerFace(user: User): Pair<Int, Any> {
        if (user in faces) return refuse("Wajah sudah terdaftar.")
        faces[user] = OffsetDateTime.now(clock).truncatedTo(ChronoUnit.SECONDS).toString()
        return 200 to message("Wajah berhasil didaftarkan.")
    }

    private fun message(text: String) = mapOf("message" to text)

    private fun refuse(text: String) = 422 to message(text)

    companion object {
        const val EARTH_RADIUS_M = 6_371_000.0
        val LEAVE_TYPES = setOf("izin", "sakit", "cuti_tahunan")
    }
}

/** Starts the stand-in alone (port from the first argument, else 8000) with a demo company and users. */
fun main(args: Array<String>) {
    val company = AttendanceServer.Company("PT Demo Sejahtera", -6.2, 106.816666, 100, true, true)
    val users = listOf(
        AttendanceServer.User("Budi Santoso", "budi@demo.id", "rahasia123", "employee", "Staf Gudang", "EMP-001"),
        AttendanceServer.User("Sari Wulandari", "sari@demo.id", "rahasia123", "admin", "HRD", "EMP-002"),
    )
    val port = args.firstOrNull()?.toInt() ?: 8000
    AttendanceServer(company, users).start(port)
    println("Stand-in attendance server at http://127.0.0.1:$port/api/")
}
