/*
 * Decides the outcome of one client's join when the client may arrive over several wires. Each
 * submitted wire is queued, and the manager is asked once for confirmation, which it reports by
 * completing stateFuture. Once the state is known, one wire is picked: the first wire that was
 * already confirmed, or else the earliest queued one. resultFuture then completes with that wire
 * and state, and each submitWire caller turns that pair into its own ConfirmResult. The picked
 * wire's state property is then watched, and ending the lifetime schedules release through the
 * manager on the application's event queue.
 */
package com.jetbrains.rdserver.connection

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.getApplication
import com.jetbrains.rd.platform.codeWithMe.connection.ConfirmResult
import com.jetbrains.rd.platform.codeWithMe.connection.FlowEnd
import com.jetbrains.rd.platform.codeWithMe.connection.FlowSignal
import com.jetbrains.rd.platform.codeWithMe.connection.FlowValue
import com.jetbrains.rd.platform.codeWithMe.connection.Wire
import com.jetbrains.rd.platform.util.delayFuture
import com.jetbrains.rd.util.lifetime.LifetimeDefinition
import com.jetbrains.rdserver.lifecycle.ClientManager
import com.jetbrains.rdserver.lifecycle.SessionSettings
import java.time.Duration
import java.util.ArrayList
import java.util.concurrent.CompletableFuture
import java.util.concurrent.atomic.AtomicBoolean

/**
 * One instance per join; terminate() or an unexpected flow value ends it, and ending it leads to
 * manager.release(this).
 */
class ClientJoin internal constructor(
  val manager: ClientManager,
  val settings: SessionSettings,
  private val guest: Boolean
) {
  val userName: String = settings.getUserName()

  val sessionId: String = settings.getSessionId()

  /**
   * Owns the subscription to the picked wire's state property; termination triggers
   * scheduleDisposal.
   */
  private val lifetime = LifetimeDefinition()

  /**
   * Handed to the manager in requestConfirmation; the manager completes it with the resolved
   * state.
   */
  private val stateFuture = CompletableFuture<ConnectionState>()

  /**
   * Completes at most once; the wire is null when the join was declined or the guest limit was
   * reached.
   */
  private val resultFuture = CompletableFuture<Pair<Wire?, ConnectionState>>()

  /**
   * Keeps submission order, so first() is the earliest submitted wire.
   */
  private val pendingWires = ArrayList<Wire>()

  /**
   * Flips once, so concurrent or repeated submits send only one confirmation request.
   */
  private val confirming = AtomicBoolean()

  // First submitted wire that was already confirmed.
  // It is preferred once the state is resolved.
  private var currentWire: Wire? = null

  fun terminate() {
    lifetime.terminate()
  }

  /**
   * Registers the listeners for state, termination and result; if stateFuture completes later,
   * onStateChanged runs on the completing thread.
   */
  init {
    stateFuture.thenAccept(::onStateChanged)
    lifetime.onTermination(::scheduleDisposal)
    resultFuture.handle { v, t -> onWireResult(v, t) }
  }

  // Completes the result with the chosen wire and the resolved state.
  private fun onStateReady(state: ConnectionState) {

    // toInt keeps the low 32 bits; the id and this salt together select a table entry in
    // decodeString.
    val salt = 15918978830867L.toInt()

    // If resultFuture is already complete, then do nothing
    if (resultFuture.isDone)
      // Makes late calls harmless, such as the delayed call after a confirmed wire has already
      // completed the result.
      return

    // Use stored first wire or switch to a pending one that was submitted earlier than any other
    val wire = currentWire ?: pendingWires.first()

    // Needs at least one submitted wire, because first() throws on an empty list.
    if (LOG.isDebugEnabled) LOG.debug("${decodeString(1830050432, -1830039748, salt)}${wire.getName()}${decodeString(1830050433, -1830059943, salt)}$userName", null)
    resultFuture.complete(wire to state)
  }

  private fun requestConfirmation(clientSettings: SessionSettings, wire: Wire) {
    // Confirmation is requested only once
    if (!confirming.compareAndSet(false, true))
      return

    // Only the first submitted wire and its settings reach the manager.
    manager.askForConfirmationIfNeeded(userName, clientSettings, wire, stateFuture)
  }

  /**
   * A missing connection or missing options counts as not confirmed.
   */
  private fun isWireConfirmed(wire: Wire) = wire.getConnection()?.getOptions()?.isConfirmed() ?: false

  fun submitWire(wire: Wire, clientSettings: SessionSettings): CompletableFuture<ConfirmResult> {

    val salt = 117401082078882L.toInt()

    // The first already confirmed wire becomes the current one.
    if (isWireConfirmed(wire) && currentWire == null) {
      if (LOG.isDebugEnabled) LOG.debug("${decodeString(-1848938955, 1848962115, salt)}${wire.getName()}${decodeString(-1848938956, 1848948389, salt)}", null)
      currentWire = wire
      // The state may already be resolved before this wire arrived
      if (stateFuture.isDone) {
        if (LOG.isDebugEnabled) LOG.debug("${decodeString(-1848938949, -1848955104, salt)}${stateFuture.get()}", null)
        // This covers a state that arrived before any confirmed wire; the pending 2-second
        // callback later finds resultFuture done and returns.
        onStateReady(stateFuture.get())
      }
    }

    synchronized(pendingWires) {
      pendingWires.add(wire)
    }
    if (LOG.isDebugEnabled) LOG.debug("${decodeString(-1848938951, 1848935515, salt)}${wire.getName()}${decodeString(-1848938952, -1848951189, salt)}$userName", null)

    requestConfirmation(clientSettings, wire)
    // Each caller gets its own derived future; for example, if A and B are submitted and A is
    // picked, A maps the state while B gets DECLINED.
    return resultFuture.handle { v, t -> resolveResponse(wire, v, t) }
  }

  private fun resolveResponse(wire: Wire, pair: Pair<Wire?, ConnectionState>, e: Throwable?): ConfirmResult {
    val salt = 70680904418493L.toInt()

    val (chosenWire, state) = pair

    if (LOG.isDebugEnabled) LOG.debug("${decodeString(-1372386243, 1372359476, salt)}${wire.getName()}${decodeString(-1372386242, 1372369715, salt)}${chosenWire?.getName()}${decodeString(-1372386241, 1372367473, salt)}$state", null)

    // A null wire means UserDeclined or GuestLimitReached, so every caller gets the state's own
    // result.
    val selected = chosenWire === wire || chosenWire == null
    if (LOG.isDebugEnabled) LOG.debug("${decodeString(-1372386248, -1372368428, salt)}$selected", null)

    if (!selected)
      return ConfirmResult.DECLINED

    // The when covers all four states, so no else branch is needed.
    return when (state) {
      // User declined the connection
      ConnectionState.UserDeclined -> ConfirmResult.USER_DECLINED

      // Guest count limit reached
      ConnectionState.GuestLimitReached -> ConfirmResult.GUEST_LIMIT_REACHED

      // Session is protected with a password
      ConnectionState.PasswordRequired -> ConfirmResult.PASSWORD_REQUIRED

      // The connection is accepted
      ConnectionState.Accepted -> ConfirmResult.ACCEPTED
    }
  }

  /**
   * Accepted and PasswordRequired take the else branch and need a wire, so they wait for one or
   * pick one.
   */
  private fun onStateChanged(state: ConnectionState?) {
    when (state) {
      // User declined connection or guest count limit reached — complete the result without a wire
      ConnectionState.UserDeclined,
      ConnectionState.GuestLimitReached
        -> {
          resultFuture.complete(null to state!!)
        }

      // If we don't have wire to confirm we need to wait a bit
      // and complete resultFuture with the value received
      else -> {
        if (currentWire == null) {
          val duration = Duration.ofSeconds(2)
          // The two-second wait gives an already-confirmed wire time to arrive before falling back
          // to the earliest pending wire.
          delayFuture(duration).thenAccept { onConfirmDelayed(state, it) }
        } else {
          onStateReady(state!!)
        }
      }
    }
  }

  private fun onConfirmDelayed(state: ConnectionState?, unit: Unit) {
    onStateReady(state!!)
  }

  private fun onWireResult(v: Pair<Wire?, ConnectionState>, e: Throwable?): Any {
    val (firstWire) = v
    // Without a picked wire nothing is watched, and the join ends at once.
    val flow = firstWire?.getStateProperty() ?: return lifetime.terminate()
    // The subscription is tied to the lifetime, so it stops when the join terminates.
    flow.advise(lifetime.lifetime, this::onFlowValue)
    return Unit
  }

  private fun onFlowValue(value: FlowValue) {
    // FlowSignal and FlowEnd are ignored; any other value ends the join.
    if (value == FlowSignal || value == FlowEnd)
      return
    lifetime.terminate()
  }

  private fun scheduleDisposal() {
    // Lets the manager release this join later on the application's event queue
    val salt = 79620282662866L.toInt()
    if (LOG.isDebugEnabled) LOG.debug("${decodeString(178943821, -178925191, salt)}$userName${decodeString(178943820, -178923294, salt)}", null)
    // invokeLater runs the release later on the event queue instead of inside the termination
    // callback.
    getApplication().invokeLater(::releaseSession)
  }

  private fun releaseSession() = manager.release(this)

  companion object {

    // Both arrays are indexed by the same slot, and decodedStrings fills lazily as entries are
    // first requested.
    private val encryptedStrings: Array<String?>
    private val decodedStrings: Array<String?>

    init {
      // Unpacks the length-prefixed string table: the first part with salt 66, the second with salt 13
      val strings = arrayOfNulls<String>(22)
      var count = 0
      var packed = ""
      // The first chunk length is fixed here; each later length is read from the packed text.
      var chunkLength = 17
      var offset = -1
      var salt = 66
      var lastPart = false
      while (true) {
        offset++
        val chars = packed.substring(offset, offset + chunkLength).toCharArray()
        for (pos in chars.indices) {
          // Each char is XORed with salt xor a mask that repeats every seven positions within the
          // chunk.
          val mask = when (pos % 7) {
            0 -> 47
            1 -> 45
            2 -> 105
            3 -> 120
            4 -> 111
            5 -> 63
            else -> 92
          }
          chars[pos] = (chars[pos].code xor (salt xor mask)).toChar()
        }
        strings[count++] = String(chars).intern()
        offset += chunkLength
        if (offset < packed.length) {
          // The char right after a chunk holds the next chunk's length as its code.
          chunkLength = packed[offset].code
          continue
        }
        // The loop runs over two parts, switching the salt once and stopping after the second
        // part.
        if (lastPart) break
        packed = ""
        chunkLength = 36
        offset = -1
        salt = 13
        lastPart = true
      }
      encryptedStrings = strings
      decodedStrings = arrayOfNulls(22)
    }

    private val LOG = Logger.getInstance(ClientJoin::class.java)

    private val DECODE_TABLE = intArrayOf(171, 39, 86, 72, 226, 212, 235, 201, 190, 193, 60, 178, 111, 209, 73, 27,
                                          187, 200, 223, 251, 241, 147, 49, 150, 183, 221, 46, 238, 203, 0, 246, 159,
                                          219, 42, 90, 192, 69, 121, 119, 243, 67, 126, 105, 7, 83, 166, 184, 249,
                                          108, 145, 206, 85, 146, 242, 62, 1, 50, 52, 123, 131, 232, 91, 175, 196,
                                          228, 135, 71, 207, 54, 134, 202, 45, 118, 130, 88, 208, 144, 97, 32, 114,
                                          186, 10, 3, 15, 154, 198, 24, 162, 176, 155, 28, 142, 96, 240, 199, 38,
                                          239, 95, 254, 227, 31, 250, 211, 61, 20, 129, 13, 110, 140, 12, 92, 9,
                                          214, 21, 106, 34, 127, 112, 136, 128, 204, 151, 16, 26, 237, 180, 70, 64,
                                          8, 58, 35, 120, 148, 65, 99, 149, 234, 141, 48, 29, 179, 194, 82, 107,
                                          156, 18, 98, 23, 252, 5, 101, 138, 164, 255, 153, 103, 25, 57, 115, 233,
                                          163, 220, 161, 17, 87, 89, 188, 167, 37, 195, 143, 104, 181, 22, 177, 225,
                                          172, 63, 41, 77, 33, 124, 173, 4, 213, 59, 160, 165, 40, 215, 197, 102,
                                          182, 218, 230, 245, 222, 66, 117, 248, 231, 174, 185, 79, 19, 94, 11, 51,
                                          74, 191, 81, 247, 157, 139, 76, 84, 55, 122, 6, 47, 189, 216, 170, 78,
                                          125, 80, 253, 109, 132, 210, 152, 158, 205, 217, 75, 116, 53, 56, 133, 224,
                                          100, 168, 93, 68, 30, 169, 14, 229, 137, 43, 36, 2, 113, 44, 244, 236
    )

    private fun decodeString(id: Int, seed: Int, salt: Int): String {
      // Keeps the low 16 bits of id xor salt xor 18577; the result must fall within the 22 table
      // slots.
      val index = id xor salt xor 18577 and 65535
      if (decodedStrings[index] == null) {
        val chars = encryptedStrings[index]!!.toCharArray()
        // The low byte of the entry's first char selects the shift from DECODE_TABLE.
        val shift = DECODE_TABLE[chars[0].code and 255]
        val mixed = seed xor salt
        // Two running keys come from the low byte and the second byte of seed xor salt, each minus
        // the shift and wrapped into 0..255.
        var evenKey = (mixed and 255) - shift
        if (evenKey < 0) evenKey += 256
        var oddKey = (mixed and 65535).ushr(8) - shift
        if (oddKey < 0) oddKey += 256

        // Even positions use evenKey and odd positions use oddKey. After each char, the key
        // rotates left by 5 within 8 bits and is XORed with the decoded char; for example, a key
        // of 1 becomes 32 before that XOR.
        for (pos in chars.indices) {
          val c = chars[pos]
          if (pos % 2 == 0) {
            chars[pos] = (c.code xor evenKey).toChar()
            evenKey = (evenKey shl 5 or evenKey.ushr(3) xor chars[pos].code) and 255
          } else {
            chars[pos] = (c.code xor oddKey).toChar()
            oddKey = (oddKey shl 5 or oddKey.ushr(3) xor chars[pos].code) and 255
          }
        }

        // Caching means each slot is decoded only once and later calls return the stored string.
        decodedStrings[index] = String(chars).intern()
      }

      return decodedStrings[index]!!
    }
  }
}
