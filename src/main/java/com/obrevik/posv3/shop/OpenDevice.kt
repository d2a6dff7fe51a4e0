package com.obrevik.posv3.shop

import com.obrevik.pos.core.Device

/** A device the shop has open: the file, its engine, the server connection if there is one,
 *  and whether it is the free shop. */
class OpenDevice(
    val file: String,
    val device: Device,
    // Null for a test shop and for the free shop.
    val server: ShopServer? = null,
    // The free shop has no server, but it is not a test shop.
    val free: Boolean = false,
) {
    /** A test shop has no server and is not the free shop. */
    val testShop: Boolean get() = server == null && !free

    /** The device's people, named from the names remembered for this file. */
    fun people(): List<SignInPerson> {
        // Read once per call. The list itself always comes from the device, so a person with no
        // remembered entry still appears.
        val names = PeopleList.load(file)
        // The current time goes to the device, and each person's expiresAt becomes graceUntil next
        // to usable.
        return device.people(ShopClock.unixNow()).map { state ->
            SignInPerson(
                id = state.personId,
                name = PeopleList.nameOf(names, state.personId),
                usable = state.usable,
                until = state.expiresAt,
                username = PeopleList.usernameOf(names, state.personId),
            )
        }
    }

    /** The first person whose username matches what was typed, or null. */
    fun byUsername(people: List<SignInPerson>, typed: String): SignInPerson? =
        people.firstOrNull { PeopleList.sameUsername(it.username, typed) }
}
