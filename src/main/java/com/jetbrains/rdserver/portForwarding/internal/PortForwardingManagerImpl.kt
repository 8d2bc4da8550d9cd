/*
 * Keeps the server-side list of forwarded ports and the rules for adding to it and removing from
 * it. Subclasses call createDirectPort or createReversePort on the event dispatch thread. Each one
 * builds a ForwardedPortImpl, checks it with ForwardedPortValidator against a snapshot of the
 * current list, and appends it to the observable list only if that check passes. Reverse ports
 * also need a confirmation answered over the controller session protocol. removePort marks a port
 * invalid before dropping it, and the getPorts overloads read the same list, while log and error
 * texts come from decryptString, which decodes entries of a companion table on first use and
 * caches them.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.intellij.util.application
import com.intellij.util.concurrency.ThreadingAssertions
import com.intellij.util.concurrency.annotations.RequiresEdt
import com.jetbrains.codeWithMe.model.portForwardingModel
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortAlreadyForwardedException
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortConfiguration
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingManager
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortPresentation
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rd.platform.util.idea.LifetimedService
import com.jetbrains.rd.util.reactive.IViewableList
import com.jetbrains.rd.util.reactive.Property
import com.jetbrains.rd.util.reactive.ViewableList
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpForwardingConfigurationImpl
import com.jetbrains.rdserver.portForwarding.internal.configuration.PerClientTcpReversedForwardingConfigurationImpl
import com.jetbrains.rdserver.unattendedHost.getControllerSessionOrNull

/**
 * Port forwarding must be switched on through portForwardingEnabled before either create method
 * runs, because both throw IllegalArgumentException when it is off. The methods here that touch
 * the list require the event dispatch thread, either by assertion or by annotation.
 */
abstract class PortForwardingManagerImpl : LifetimedService(), PortForwardingManager {
  /**
   * Starts false, so no port can be created until some caller sets it to true.
   * isPortForwardingEnabled reads it.
   */
  val portForwardingEnabled: Property<Boolean> = Property(false)
  /**
   * The only writable handle on the list, and it is private, so adds and removes happen only in
   * this class's create and remove methods.
   */
  private val mutableForwardedPortsList: ViewableList<ForwardedPortImpl> = ViewableList()

  /**
   * Typed read-only view of the same list. The validator, the filters and internal callers read
   * ports through it.
   */
  internal val forwardedPorts: IViewableList<ForwardedPortImpl> = mutableForwardedPortsList

  /**
   * Wraps createDirectPort for callers that expect exceptions. Success returns the port.
   * PortAlreadyForwarded becomes PortAlreadyForwardedException carrying the port already in the
   * list. Any other error becomes IllegalStateException with the result message. Labels is the
   * second parameter here but the last one in createDirectPort.
   */
  @Deprecated("Please use tryCreatePort() method instead.")
  protected fun createPort(portNumber: Int,
                           labels: Set<String>,
                           configuration: PortConfiguration,
                           presentation: PortPresentation): ForwardedPort {

    return when (val result = createDirectPort(portNumber, configuration, presentation, labels)) {
      is PortForwardingResult.Success -> result.port
      is PortForwardingResult.Error -> when (result) {
        is PortForwardingResult.PortAlreadyForwarded -> {
          // Chooses which side's entries to search for the conflict. Per-client reversed
          // configurations are matched among frontend ports and all others among backend ports,
          // both by the same port number.
          val alreadyForwardedPorts = when (configuration.isPerClientReversedForwardedPort()) {
            false -> ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)
            true -> ForwardedPortsFilter.filterFrontendForwardedPorts(forwardedPorts, portNumber)
          }
          // single() throws NoSuchElementException when nothing matches and
          // IllegalArgumentException when several ports match. The conflict exception is thrown
          // only when exactly one entry matches.
          val alreadyForwardedPort = alreadyForwardedPorts.single()
          throw PortAlreadyForwardedException(result.message, alreadyForwardedPort)
        }
        else -> error(result.message)
      }
    }
  }

  /**
   * Adds a port without asking users. The steps run in this order: thread check, enabled check,
   * build, validate, log, add. A validation failure returns the validator's error result and
   * leaves the list unchanged. Labels default to an empty set.
   */
  protected fun createDirectPort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    // Long.toInt keeps only the low 32 bits. The result is the key passed to every decryptString
    // call in this method.
    val stringKey = 112768266861351L.toInt()
    ThreadingAssertions.assertEventDispatchThread()

    assertPortForwardingEnabled()

    val forwardedPort = ForwardedPortImpl.create(
      portNumber,
      labels,
      configuration,
      presentation
    )

    // The validator gets a copy made by toList, so the new port is checked against the list as it
    // stands before the add.
    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }

    logger.info("${decryptString(-394493643, -394473086, stringKey)}$portNumber" +
                "${decryptString(-394493638, -394489270, stringKey)}${forwardedPort.configuration::class.java.simpleName}" +
                "${decryptString(-394493637, 394488964, stringKey)}${configuration.getMoniker()}" +
                "${decryptString(-394493640, 394471898, stringKey)}$labels")

    // Adding to the ViewableList fires its change notifications to anything viewing
    // forwardedPorts.
    mutableForwardedPortsList.add(forwardedPort)

    logger.info("${decryptString(-394493639, -394476820, stringKey)}$portNumber")

    return PortForwardingResult.Success(forwardedPort)
  }

  /**
   * Follows the same steps as createDirectPort, but after validation it suspends to ask connected
   * users. A refusal returns DeclinedByUsers and adds nothing. It must be called from a coroutine
   * that runs on the event dispatch thread.
   */
  protected suspend fun createReversePort(
    portNumber: Int,
    configuration: PortConfiguration,
    presentation: PortPresentation,
    labels: Set<String> = emptySet(),
  ): PortForwardingResult {
    ThreadingAssertions.assertEventDispatchThread()

    assertPortForwardingEnabled()

    val forwardedPort = ForwardedPortImpl.create(
      portNumber,
      labels,
      configuration,
      presentation,
    )

    ForwardedPortValidator.validatePort(forwardedPorts.toList(), forwardedPort)?.let {
      return it
    }

    // Users are asked only after validation passes. If no controller session exists,
    // isForwardingConfirmed throws instead of returning a result.
    if (!isForwardingConfirmed(portNumber)) {
      return PortForwardingResult.DeclinedByUsers(portNumber)
    }

    mutableForwardedPortsList.add(forwardedPort)

    logger.info("${decryptString(-1066982627, -1066963698, 44688067746053L.toInt())}$portNumber")

    return PortForwardingResult.Success(forwardedPort)
  }

  override fun isPortForwardingEnabled(): Boolean = portForwardingEnabled.value

  /**
   * Returns false and changes nothing when the port is not in the list. For a listed port it first
   * marks it invalid, then returns what the list's remove reports.
   */
  @RequiresEdt
  override fun removePort(port: ForwardedPort): Boolean {
    val stringKey = 17450150869515L.toInt()
    logger.info("${decryptString(-301252593, 301267297, stringKey)}${port.targetPortNumber}")

    // The cast is reached only after contains has matched the port against a list of
    // ForwardedPortImpl entries.
    return if (forwardedPorts.contains(port)) {
      (port as ForwardedPortImpl).setValid(false)
      mutableForwardedPortsList.remove(port)
    }
    else {
      // The lambda form builds the message only when debug logging is enabled.
      logger.debug {
        "${decryptString(-301252596, -301262492, stringKey)}${port.targetPortNumber}${decryptString(-301252595, 301237476, stringKey)}"
      }
      false
    }
  }

  /**
   * Keeps the ports whose label set contains the label. An unknown label gives an empty list.
   */
  @RequiresEdt
  override fun getPorts(label: String): List<ForwardedPort> = forwardedPorts.filter { label in it.labels }

  /**
   * toList returns a copy, so later adds and removes do not change a list a caller already holds.
   */
  @RequiresEdt
  override fun getPorts(): List<ForwardedPort> = forwardedPorts.toList()

  /**
   * Returns only DIRECT ports whose target port number equals hostPortNumber.
   */
  @Deprecated("Please use getPorts() method instead or consider using methods from one of the dedicated interfaces: " +
              "[GlobalPortForwardingManager] or" +
              " [PerClientPortForwardingManager].")
  @RequiresEdt
  override fun getPorts(hostPortNumber: Int, ): List<ForwardedPort> =
    ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(forwardedPorts, PortDirectionType.DIRECT, hostPortNumber)

  /**
   * Supplies text for the creation log: the exposed URL for URL exposures and the forwarding type
   * for TCP forwarding. Any other configuration throws IllegalStateException naming its class.
   */
  private fun PortConfiguration.getMoniker() = when (this) {
    is PortConfiguration.UrlExposure -> this.exposedUrl
    is PortConfiguration.TcpForwarding -> this.type.toString()
    else -> error(decryptString(-1536821378, 1536846050, 62498827242877L.toInt()) + this::class.java)
  }

  /**
   * require throws IllegalArgumentException, so a create call made while forwarding is off ends in
   * an exception rather than an error result.
   */
  private fun assertPortForwardingEnabled() = require(isPortForwardingEnabled()) {
    decryptString(350452873, 350439046, 118915109947017L.toInt())
  }

  private fun ForwardedPort.checkPort(isPerClientPort: Boolean) {
    val stringKey = 38873397757612L.toInt()
    val portNumber = this.targetPortNumber
    check(portNumber in PortForwardingConfiguration.validPortsRange) {
      "${decryptString(-351208274, 351235915, stringKey)}$portNumber${decryptString(-351208287, -351210965, stringKey)}"
    }

    val configuration = this.configuration
    when {
      configuration.isGlobalForwardedPort() && !isPerClientPort -> assertPortNotForwarded(portNumber)

      configuration is PerClientTcpForwardingConfigurationImpl && isPerClientPort -> {
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(portNumber)
      }

      configuration is PerClientTcpReversedForwardingConfigurationImpl && isPerClientPort -> {
        assertPortNumber(configuration.attributes.preferredPortNumber)
        assertPortNotForwarded(portNumber)
      }

      // exposed ports need no further validation
      configuration.isExposedPort() -> {}

      else -> error(decryptString(-351208288, 351218409, stringKey) + configuration::class.java.name)
    }
  }

  private fun assertPortNumber(portNumber: Int) = check(portNumber in PortForwardingConfiguration.validPortsRange) {
    "${decryptString(-1144279529, 1144288799, 41157527327768L.toInt())}$portNumber"
  }

  private fun assertPortNumberInRange(portNumber: Int) {
    val stringKey = 78857334521751L.toInt()
    check(portNumber in PortForwardingConfiguration.validPortsRange) { "${decryptString(1734935961, 1734934967, stringKey)}${PortForwardingConfiguration.validPortsRange}${decryptString(1734935966, -1734941771, stringKey)}$portNumber" }
  }

  private fun assertPortNotForwarded(portNumber: Int) {
    val stringKey = 33696049881571L.toInt()
    val alreadyForwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(forwardedPorts, portNumber)

    if (alreadyForwardedPorts.isNotEmpty()) {
      throw PortAlreadyForwardedException(
        "${decryptString(2031426539, -2031422462, stringKey)}$portNumber${decryptString(2031426536, 2031451783, stringKey)}",
        alreadyForwardedPorts.first())
    }
  }

  /**
   * Throws IllegalStateException when no controller session exists. Otherwise it sends the port
   * number through the protocol model's confirmation call, suspends until the answer arrives, logs
   * the answer and returns it.
   */
  private suspend fun isForwardingConfirmed(portNumber: Int): Boolean {
    val stringKey = 50317715079737L.toInt()
    val controllerSession = application.getControllerSessionOrNull()
    checkNotNull(controllerSession) {
      "${decryptString(-2121729997, -2121729621, stringKey)}$portNumber"
    }
    return controllerSession.protocol.portForwardingModel.askReverseForwardingConfirmation.startSuspending(portNumber).also {
      logger.info("${decryptString(-2121730036, 2121755849, stringKey)}$portNumber${decryptString(-2121730035, 2121751690, stringKey)}$it")
    }
  }

  companion object {
    /**
     * Built once when the companion object initialises. decryptString reads its entries by index.
     */
    private val encryptedStrings: Array<String?> = decodeStringTable()
    /**
     * Cache that runs parallel to encryptedStrings and fills each slot on the first lookup of that
     * index. Both arrays have 36 slots, so an index of 36 or more throws.
     */
    private val decryptedStrings: Array<String?> = arrayOfNulls(36)
    private val logger: Logger = Logger.getInstance(PortForwardingManagerImpl::class.java)

    // Filtering mode read by ForwardedPortsFilter: state 1 matches ports exactly; the flag is raised only in state 0.
    private const val FILTER_STATE = 1
    internal fun getState(): Int = FILTER_STATE
    /**
     * FILTER_STATE is fixed at 1, so getState() returns 1 and this always returns 0.
     */
    internal fun computeFlag(): Int = if (getState() == 0) 1 else 0

    // Builds the table of encrypted strings from two length-prefixed blobs
    private fun decodeStringTable(): Array<String?> {
      val table = arrayOfNulls<String>(36)
      val count = decodeBlob("", 6, 42, table, 0)
      decodeBlob("", 47, 59, table, count)
      return table
    }

    // Each chunk is followed by a char holding the length of the next chunk
    private fun decodeBlob(blob: String, firstChunkLength: Int, key: Int, table: Array<String?>, start: Int): Int {
      var count = start
      var offset = 0
      var chunkLength = firstChunkLength
      while (true) {
        val chars = blob.substring(offset, offset + chunkLength).toCharArray()
        for (position in chars.indices) {
          // Masks repeat every seven positions, so positions 0 and 7 are XORed with the same
          // value.
          chars[position] = (chars[position].code xor (key xor blobMask(position))).toChar()
        }
        table[count++] = String(chars).intern()
        offset += chunkLength
        if (offset >= blob.length) {
          return count
        }
        chunkLength = blob[offset].code
        offset++
      }
    }

    private fun blobMask(position: Int): Int = when (position % 7) {
      0 -> 125; 1 -> 81; 2 -> 43; 3 -> 49; 4 -> 105; 5 -> 88
      else -> 2
    }

    // Decrypts the table entry selected by the arguments and caches the result
    private fun decryptString(id: Int, seed: Int, methodKey: Int): String {
      // Masking with 0xffff keeps the low 16 bits, so the index can range from 0 to 65535, far
      // more than the 36 slots in the tables.
      val index = (id xor methodKey xor 0x7a15) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      val shift = stringShift(chars[0].code and 0xff)
      val seedKey = seed xor methodKey
      var evenKey = (seedKey and 0xff) - shift
      // Wraps negative values back into 0..255. For example, a low byte of 10 with a shift of 30
      // gives -20, which is stored as 236.
      if (evenKey < 0) {
        evenKey += 256
      }
      // Masking with 0xffff and then shifting with ushr 8 takes the second byte of seedKey, from
      // which the shift is subtracted to form the odd-position key.
      var oddKey = ((seedKey and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (position in chars.indices) {
        if (position % 2 == 0) {
          chars[position] = (chars[position].code xor evenKey).toChar()
          // Rotates the 8-bit key right by three bits and then XORs in the decoded char. For
          // example, a key of 1 becomes 32 before that XOR.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[position].code) and 0xff
        }
        else {
          chars[position] = (chars[position].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[position].code) and 0xff
        }
      }
      // intern makes equal decoded texts share one instance, and the cache then returns that same
      // instance on later calls.
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }

    /**
     * Maps the low byte of a string's first char to a shift. The marker is masked to 0..255, and
     * 255 is the only value that reaches the else branch.
     */
    private fun stringShift(marker: Int): Int = when (marker) {
      0 -> 82; 1 -> 144; 2 -> 252; 3 -> 116; 4 -> 51; 5 -> 77; 6 -> 138; 7 -> 67
      8 -> 136; 9 -> 24; 10 -> 127; 11 -> 81; 12 -> 91; 13 -> 105; 14 -> 234; 15 -> 133
      16 -> 35; 17 -> 198; 18 -> 163; 19 -> 153; 20 -> 72; 21 -> 53; 22 -> 190; 23 -> 238
      24 -> 19; 25 -> 254; 26 -> 236; 27 -> 26; 28 -> 63; 29 -> 222; 30 -> 27; 31 -> 29
      32 -> 8; 33 -> 225; 34 -> 134; 35 -> 123; 36 -> 232; 37 -> 161; 38 -> 145; 39 -> 149
      40 -> 168; 41 -> 59; 42 -> 219; 43 -> 61; 44 -> 47; 45 -> 98; 46 -> 248; 47 -> 71
      48 -> 120; 49 -> 14; 50 -> 115; 51 -> 228; 52 -> 130; 53 -> 212; 54 -> 223; 55 -> 240
      56 -> 142; 57 -> 231; 58 -> 0; 59 -> 109; 60 -> 113; 61 -> 217; 62 -> 186; 63 -> 204
      64 -> 201; 65 -> 246; 66 -> 148; 67 -> 34; 68 -> 177; 69 -> 85; 70 -> 5; 71 -> 184
      72 -> 87; 73 -> 43; 74 -> 18; 75 -> 215; 76 -> 38; 77 -> 31; 78 -> 55; 79 -> 158
      80 -> 135; 81 -> 197; 82 -> 114; 83 -> 94; 84 -> 194; 85 -> 137; 86 -> 154; 87 -> 56
      88 -> 208; 89 -> 167; 90 -> 224; 91 -> 247; 92 -> 205; 93 -> 101; 94 -> 37; 95 -> 40
      96 -> 17; 97 -> 58; 98 -> 12; 99 -> 128; 100 -> 171; 101 -> 226; 102 -> 250; 103 -> 28
      104 -> 216; 105 -> 32; 106 -> 10; 107 -> 20; 108 -> 139; 109 -> 95; 110 -> 88; 111 -> 6
      112 -> 239; 113 -> 209; 114 -> 176; 115 -> 227; 116 -> 75; 117 -> 159; 118 -> 110; 119 -> 165
      120 -> 9; 121 -> 46; 122 -> 207; 123 -> 199; 124 -> 213; 125 -> 125; 126 -> 64; 127 -> 251
      128 -> 45; 129 -> 253; 130 -> 147; 131 -> 220; 132 -> 206; 133 -> 195; 134 -> 229; 135 -> 210
      136 -> 155; 137 -> 48; 138 -> 172; 139 -> 183; 140 -> 192; 141 -> 242; 142 -> 89; 143 -> 65
      144 -> 108; 145 -> 57; 146 -> 70; 147 -> 180; 148 -> 211; 149 -> 11; 150 -> 152; 151 -> 99
      152 -> 49; 153 -> 157; 154 -> 69; 155 -> 173; 156 -> 202; 157 -> 15; 158 -> 111; 159 -> 244
      160 -> 170; 161 -> 79; 162 -> 83; 163 -> 156; 164 -> 166; 165 -> 107; 166 -> 235; 167 -> 185
      168 -> 182; 169 -> 146; 170 -> 218; 171 -> 102; 172 -> 189; 173 -> 13; 174 -> 52; 175 -> 16
      176 -> 42; 177 -> 237; 178 -> 93; 179 -> 23; 180 -> 78; 181 -> 100; 182 -> 191; 183 -> 179
      184 -> 90; 185 -> 150; 186 -> 169; 187 -> 175; 188 -> 74; 189 -> 162; 190 -> 66; 191 -> 50
      192 -> 44; 193 -> 96; 194 -> 104; 195 -> 141; 196 -> 200; 197 -> 106; 198 -> 21; 199 -> 118
      200 -> 112; 201 -> 3; 202 -> 181; 203 -> 1; 204 -> 36; 205 -> 233; 206 -> 39; 207 -> 178
      208 -> 86; 209 -> 68; 210 -> 4; 211 -> 203; 212 -> 140; 213 -> 241; 214 -> 249; 215 -> 119
      216 -> 73; 217 -> 193; 218 -> 54; 219 -> 22; 220 -> 230; 221 -> 92; 222 -> 124; 223 -> 84
      224 -> 2; 225 -> 60; 226 -> 122; 227 -> 126; 228 -> 97; 229 -> 255; 230 -> 196; 231 -> 121
      232 -> 131; 233 -> 151; 234 -> 214; 235 -> 80; 236 -> 174; 237 -> 129; 238 -> 243; 239 -> 160
      240 -> 62; 241 -> 33; 242 -> 187; 243 -> 117; 244 -> 7; 245 -> 25; 246 -> 30; 247 -> 164
      248 -> 76; 249 -> 103; 250 -> 221; 251 -> 188; 252 -> 132; 253 -> 143; 254 -> 245
      else -> 41
    }
  }
}
