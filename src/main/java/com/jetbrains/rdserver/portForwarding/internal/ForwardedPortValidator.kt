/*
 * Checks whether a new forwarded port may be added next to the existing ones. It returns null when
 * the port may be added and a PortForwardingResult naming the rejection otherwise. validatePort
 * picks a path by the port's configuration kind: global and per-client direct ports share one
 * path, per-client reversed ports take another, and exposed ports get only a range check. Each
 * full path checks the target number against the configured range, then looks for an existing port
 * with that number on its side, then for a direct and reversed pair that would loop traffic back.
 * Error and log texts come from a masked string table that is built when the object initializes
 * and unmasked per slot on first use.
 */
package com.jetbrains.rdserver.portForwarding.internal

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.diagnostic.debug
import com.jetbrains.rd.platform.codeWithMe.portForwarding.ForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortDirectionType
import com.jetbrains.rd.platform.codeWithMe.portForwarding.PortForwardingResult
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isExposedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isGlobalForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientDirectForwardedPort
import com.jetbrains.rd.platform.codeWithMe.portForwarding.isPerClientReversedForwardedPort
import com.jetbrains.rdserver.portForwarding.PortForwardingConfiguration

/**
 * Validates forwarded ports.
 */
object ForwardedPortValidator {
  /**
   * Filled once when the object initializes; each entry holds the masked text for one slot that
   * decryptString reads.
   */
  private val encryptedStrings: Array<String?> = decodeStringTable()
  /**
   * Cache of unmasked results with the same size and indexing as encryptedStrings, filled on the
   * first lookup of a slot and reused afterwards.
   */
  private val decryptedStrings = arrayOfNulls<String>(8)

  private val logger = Logger.getInstance(ForwardedPortValidator::class.java)

  /**
   * Returns null if the port can be added to ports, otherwise the result of the first failed
   * check. If a configuration matches several kinds, the earlier branch wins. A configuration that
   * matches none of them throws IllegalStateException through error.
   */
  fun validatePort(ports: List<ForwardedPort>, port: ForwardedPort): PortForwardingResult? {
    val configuration = port.configuration
    val result = when {
      configuration.isGlobalForwardedPort -> validateDirectPort(ports, port)
      configuration.isPerClientDirectForwardedPort -> validateDirectPort(ports, port)
      configuration.isPerClientReversedForwardedPort -> validateReversePort(ports, port)
      configuration.isExposedPort -> validateExposedPort(port)
      else -> error(decryptString(-1478040463, -1478055605, 108831654363356L.toInt()) + configuration::class.simpleName)
    }
    // The lambda form builds its message only when debug logging is enabled, so the string lookup
    // is skipped otherwise.
    logger.debug { decryptString(-1478040464, -1478059748, 108831654363356L.toInt()) + result }
    return result
  }

  /**
   * Returns null for a number inside PortForwardingConfiguration.validPortsRange, otherwise
   * PortOutOfValidRange carrying both the number and the range.
   */
  fun validatePortInRange(portNumber: Int): PortForwardingResult? {
    val validPortsRange = PortForwardingConfiguration.validPortsRange
    val isPortValid = portNumber in validPortsRange
    if (!isPortValid) return PortForwardingResult.PortOutOfValidRange(portNumber, PortForwardingConfiguration.validPortsRange)
    return null
  }

  /**
   * Checks run in a fixed order and stop at the first failure: range, then any port
   * ForwardedPortsFilter.filterBackendForwardedPorts returns for this number, then a backend
   * cycle.
   */
  private fun validateDirectPort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    // Guards the dispatch in validatePort; calling this with another kind throws
    // IllegalArgumentException.
    require(forwardedPort.configuration.isGlobalForwardedPort || forwardedPort.configuration.isPerClientDirectForwardedPort) {
      decryptString(219234951, 219246196, 40544272049708L.toInt()) + forwardedPort.configuration.javaClass.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    val portNumberInRangeResult = validatePortInRange(portNumber)
    if (portNumberInRangeResult != null) return portNumberInRangeResult

    val forwardedPorts = ForwardedPortsFilter.filterBackendForwardedPorts(ports, portNumber)
    if (forwardedPorts.isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    // Reached only once the duplicate check has passed, so a duplicate is reported as
    // PortAlreadyForwarded rather than as a cycle.
    if (isBackendCyclicForwarding(ports, portNumber)) return PortForwardingResult.CyclicForwardingError(portNumber)

    return null // success
  }

  /**
   * Mirror of validateDirectPort for reversed ports: the duplicate search uses the frontend
   * filter, and the cycle check looks for a reversed port that targets this number.
   */
  private fun validateReversePort(ports: List<ForwardedPort>, forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.isPerClientReversedForwardedPort) {
      decryptString(-1425137165, 1425136933, 105013375501657L.toInt()) + forwardedPort.configuration.javaClass.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber

    val portNumberInRangeResult = validatePortInRange(portNumber)
    if (portNumberInRangeResult != null) return portNumberInRangeResult

    val forwardedPorts = ForwardedPortsFilter.filterFrontendForwardedPorts(ports, portNumber)
    if (forwardedPorts.isNotEmpty()) {
      return PortForwardingResult.PortAlreadyForwarded(portNumber)
    }

    if (isFrontendCyclicForwarding(ports, portNumber)) return PortForwardingResult.CyclicForwardingError(portNumber)

    return null // success
  }

  /**
   * Exposed ports skip the duplicate and cycle checks, so the result is exactly what
   * validatePortInRange returns.
   */
  private fun validateExposedPort(forwardedPort: ForwardedPort): PortForwardingResult? {
    require(forwardedPort.configuration.isExposedPort) {
      decryptString(1474772503, -1474777156, 133632137665214L.toInt()) + forwardedPort.configuration::class.simpleName
    }

    val portNumber = forwardedPort.targetPortNumber
    return validatePortInRange(portNumber)
  }

  /**
   * True when the number closes a cycle from either side; it combines the two one-sided checks.
   */
  private fun isCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    if (isBackendCyclicForwarding(ports, portNumber)) return true
    if (isFrontendCyclicForwarding(ports, portNumber)) return true
    return false
  }

  // Returns true if a direct port targeting the given port number and a reversed port whose counterpart
  // is the given port number together form a cycle.
  private fun isBackendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    // Returns early when either side has no candidates, so the pairwise comparison below runs only
    // over non-empty lists, and its cost grows with the product of their sizes.
    val directForwardedPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (directForwardedPorts.isEmpty()) return false
    val reversedForwardedPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (reversedForwardedPorts.isEmpty()) return false
    return directForwardedPorts.any { directForwardedPort ->
      reversedForwardedPorts.any { reversedForwardedPort -> isPortsCauseCyclicForwarding(directForwardedPort, reversedForwardedPort) }
    }
  }

  // Returns true if a direct port whose counterpart is the given port number and a reversed port targeting
  // the given port number together form a cycle.
  private fun isFrontendCyclicForwarding(ports: List<ForwardedPort>, portNumber: Int): Boolean {
    val directForwardedPorts = ForwardedPortsFilter.filterForwardedPortsByCounterpartPortNumber(ports, PortDirectionType.DIRECT, portNumber)
    if (directForwardedPorts.isEmpty()) return false
    val reversedForwardedPorts = ForwardedPortsFilter.filterForwardedPortsByTargetPortNumber(ports, PortDirectionType.REVERSED, portNumber)
    if (reversedForwardedPorts.isEmpty()) return false
    return directForwardedPorts.any { directForwardedPort ->
      reversedForwardedPorts.any { reversedForwardedPort -> isPortsCauseCyclicForwarding(directForwardedPort, reversedForwardedPort) }
    }
  }

  /**
   * Two ports loop when each one's target is the other's counterpart. Example: a direct port with
   * target 8080 and counterpart 9090, plus a reversed port with target 9090 and counterpart 8080,
   * gives 8080 == 8080 and 9090 == 9090, so the result is true; changing the reversed target to
   * 9091 makes it false.
   */
  private fun isPortsCauseCyclicForwarding(directPort: ForwardedPort, reversePort: ForwardedPort): Boolean {
    val directPortNumber = directPort.targetPortNumber
    val reversePortNumber = reversePort.counterpartPortNumber

    return directPortNumber == reversePortNumber && directPort.counterpartPortNumber == reversePort.targetPortNumber
  }

  // Splits the packed string data into length-prefixed segments and unmasks each one.
  private fun decodeStringTable(): Array<String?> {
    // Each list entry holds packed data, the length of its first segment and a per-entry key;
    // every later segment's length is stored as one char just before that segment. Each char is
    // unmasked by xoring it with the entry key xor the mask value at its index modulo seven, and
    // the results fill the table in order.
    val mask = intArrayOf(120, 84, 23, 90, 127, 92, 63)
    val table = arrayOfNulls<String>(8)
    var count = 0
    for ((data, firstLength, key) in listOf(Triple("", 5, 86), Triple("", 67, 27))) {
      var length = firstLength
      var position = 0
      while (true) {
        val chars = data.substring(position, position + length).toCharArray()
        for (j in chars.indices) {
          chars[j] = (chars[j].code xor (key xor mask[j % 7])).toChar()
        }
        table[count++] = String(chars).intern()
        position += length
        // A segment that ends at or past the end of the data stops the loop; otherwise the next
        // char is read as the following segment's length and skipped.
        if (position >= data.length) break
        length = data[position].code
        position++
      }
    }
    return table
  }

  // Decodes a string from the table once and caches the result.
  private fun decryptString(index: Int, seed: Int, key: Int): String {
    // Only the low 16 bits of the mixed index pick the slot, and the slot must fall within the
    // eight table entries or the array access throws.
    val slot = (index xor key xor 0xffffa4af.toInt()) and 0xffff
    // A cached slot returns at once without touching the table.
    decryptedStrings[slot]?.let { return it }
    val chars = encryptedStrings[slot]!!.toCharArray()
    // The low byte of the first masked char picks a shift from KEY_TABLE. The shift is subtracted
    // from both starting keys: the low byte of seed xor key seeds even positions and the next byte
    // seeds odd positions, each wrapped back into 0..255 if it goes negative.
    val shift = KEY_TABLE[chars[0].code and 0xff]
    val mixed = seed xor key
    var evenKey = (mixed and 0xff) - shift
    if (evenKey < 0) evenKey += 256
    var oddKey = ((mixed and 0xffff) ushr 8) - shift
    if (oddKey < 0) oddKey += 256
    for (j in chars.indices) {
      if (j % 2 == 0) {
        chars[j] = (chars[j].code xor evenKey).toChar()
        // Each key is rotated right by three bits within a byte and mixed with the char just
        // unmasked, so every output char depends on the earlier chars of the same parity.
        evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
      } else {
        chars[j] = (chars[j].code xor oddKey).toChar()
        oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
      }
    }
    // Interned and cached, so later calls for the same slot return the same instance.
    val result = String(chars).intern()
    decryptedStrings[slot] = result
    return result
  }

  /**
   * Indexed by a char's low byte in decryptString, so it needs all 256 entries; it is read only at
   * call time, after the object has finished initializing.
   */
  private val KEY_TABLE = intArrayOf(
    145, 64, 15, 112, 135, 207, 11, 53, 122, 191, 109, 160, 142, 188, 129, 34,
    210, 139, 29, 222, 86, 38, 209, 6, 60, 204, 10, 245, 89, 1, 136, 126,
    198, 48, 124, 192, 154, 84, 39, 140, 195, 82, 90, 164, 218, 17, 111, 159,
    144, 78, 57, 246, 123, 168, 161, 253, 107, 92, 13, 110, 7, 141, 166, 254,
    151, 242, 213, 228, 105, 178, 75, 93, 91, 170, 63, 46, 239, 229, 16, 128,
    138, 121, 119, 244, 31, 24, 58, 116, 47, 101, 118, 216, 115, 72, 174, 190,
    155, 37, 96, 194, 243, 226, 32, 41, 56, 71, 5, 131, 113, 85, 217, 45,
    30, 66, 102, 249, 99, 3, 214, 251, 59, 196, 240, 176, 231, 117, 125, 233,
    25, 8, 181, 120, 21, 167, 148, 179, 175, 225, 203, 0, 184, 61, 79, 88,
    73, 130, 35, 238, 169, 22, 202, 237, 137, 187, 248, 100, 205, 98, 106, 49,
    219, 77, 201, 83, 156, 247, 221, 200, 33, 81, 28, 52, 133, 104, 23, 150,
    127, 230, 68, 97, 165, 189, 163, 12, 232, 108, 87, 157, 224, 55, 206, 234,
    62, 227, 70, 182, 149, 94, 223, 235, 134, 67, 193, 183, 241, 4, 36, 51,
    152, 162, 177, 114, 40, 197, 44, 143, 173, 211, 208, 147, 50, 252, 9, 2,
    76, 80, 14, 158, 103, 255, 250, 132, 220, 74, 199, 19, 212, 95, 69, 43,
    186, 153, 172, 215, 42, 18, 26, 236, 54, 20, 65, 146, 171, 27, 180, 185
  )
}
