/*
 * Data classes that Gson fills from, or writes into, the API's JSON bodies. List endpoints wrap
 * their rows in an items field, and most writes answer with only a message.
 */
package com.fenralin.absensi.data

// JSON field names are the snake_case forms of these (ApiProvider's Gson policy).

data class LoginRequest(val email: String, val password: String)

/**
 * TokenStore.save keeps both the token and the user as the session.
 */
data class LoginResponse(val token: String, val user: UserDto)

data class UserDto(
    val name: String?,
    val email: String?,
    val role: String?,
    val position: String?,
    val employeeCode: String?,
    val company: CompanyDto?,
)

data class CompanyDto(
    val name: String?,
    val latitude: Double?,
    val longitude: Double?,
    val radiusMeters: Int?,
    val useLocationLock: Boolean,
    val useFaceBiometric: Boolean,
)

/**
 * attendance is null until the user has a record for the day, which the tests check after a
 * refused check-in.
 */
data class TodayResponse(val company: CompanyDto?, val attendance: AttendanceDto?)

data class AttendanceDto(
    val id: Int,
    val date: String?,
    val checkIn: String?,
    val checkOut: String?,
    val status: String?,
    val lateMinutes: Int?,
    val faceVerified: Boolean,
    val distanceIn: Int?,
    val workMinutes: Int?,
)

data class CheckInRequest(val latitude: Double?, val longitude: Double?, val faceVerified: Boolean, val note: String?)

data class LeaveDto(
    val id: Int,
    val type: String,
    val startDate: String,
    val endDate: String,
    val reason: String?,
    val status: String?,
)

/**
 * The tests send dates as year-month-day strings.
 */
data class LeaveRequest(val type: String, val startDate: String, val endDate: String, val reason: String)

data class ListResponse<T>(val items: List<T>)

data class MessageResponse(val message: String?)

data class FaceStatusResponse(val registered: Boolean, val enrolledAt: String?)
