package com.dalvoza.ruihome.bean

/** Bus events the screens send each other (Bus.send / Bus.observe). */

/** The call log or call state changed. */
class CallEvent

/** Screens of a finished flow close themselves. */
class FinishEvent

/** Start (or restart) the SIP registration. */
class InitSipEvent

/** The face photo's review state, "1" while under review. */
class PhotoCheckEvent(val photoCheck: String)

/** Log in to SIP again; isForcedRefresh logs in even when already registered. */
class ReLoginSipEvent(val isForcedRefresh: Boolean)

/** The SIP registration result text. */
class SipLoginEvent(val sipLoginInfo: String)

/** The device list changed. */
class UpdateDevicesEvent

/** The user's face photo or name changed. */
class UpdateFaceAndNameEvent(val faceUrl: String?, val name: String?)

/** Another house (project) was chosen. */
class UpdateHouseEvent(val projectId: Long)
