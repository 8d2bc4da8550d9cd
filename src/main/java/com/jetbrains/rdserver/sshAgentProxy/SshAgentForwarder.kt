/*
 * Runs a local SSH agent endpoint (a Unix domain socket on Unix, a named pipe on Windows) and
 * answers agent clients by forwarding their requests over an SshAgentConnection. Construction sets
 * up a daemon thread that is not yet started; start() launches it and suspends until the endpoint
 * is open. The thread accepts one client at a time, reads length-prefixed agent messages until the
 * client disconnects, and writes one length-prefixed reply per message. Identity and sign requests
 * go to the connection, extension requests get a failure byte, and other types get an empty reply.
 * Closing the endpoint, directly or on lifetime termination, ends the accept loop.
 */
package com.jetbrains.rdserver.sshAgentProxy

import com.intellij.openapi.diagnostic.getOrLogException
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.SystemInfoRt
import com.jetbrains.codeWithMe.model.FailureSignRequestResult
import com.jetbrains.codeWithMe.model.RequestIdentitiesArg
import com.jetbrains.codeWithMe.model.SignRequestArg
import com.jetbrains.codeWithMe.model.SuccessSignRequestResult
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_EXTENSION
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_REQUEST_IDENTITIES
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENTC_SIGN_REQUEST
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_FAILURE
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_IDENTITIES_ANSWER
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SSH_AGENT_COMMAND.SSH_AGENT_SIGN_RESPONSE
import com.jetbrains.rd.platform.codeWithMe.sshAgentProxy.SshAgentConnection
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.lifetime.isAlive
import kotlinx.coroutines.CompletableDeferred
import org.jetbrains.annotations.TestOnly
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.IOException
import java.nio.channels.ClosedChannelException
import kotlin.concurrent.thread

/**
 * Each instance owns one IPC endpoint and one forwarding thread; the lifetime decides both whether
 * the accept loop keeps running and when the endpoint is closed.
 */
class SshAgentForwarder(
  val lifetime: Lifetime,
  private val sshRemoteAgentProxy: SshAgentConnection,
  // key to use for the agent socket, if it is necessary to reuse an existing socket.
  // if socket with the given key already exists, a new one will be created with a different random key
  private val ipcKeyToReuse: String?,
) {
  companion object {
    // the class strings are kept encoded; entries are decoded on first use
    private val encryptedStrings: Array<String?>
    /**
     * Cache filled by decryptString, indexed like encryptedStrings, so each entry is rebuilt at
     * most once and later lookups return the interned result.
     */
    private val decryptedStrings: Array<String?>

    init {
      // Holds up to 34 entries, filled in order from the two packed blocks.
      val strings = arrayOfNulls<String>(34)
      var count = 0
      var packed = ""
      var packedLength = packed.length
      var pieceLength = 8
      var pieceKey = 67
      var offset = -1
      while (true) {
        offset++
        val piece = packed.substring(offset, offset + pieceLength).toCharArray()
        for (j in piece.indices) {
          // Each character is XORed with the block key combined with a mask that repeats every
          // seven positions.
          piece[j] = (piece[j].code xor (pieceKey xor pieceMask(j))).toChar()
        }
        strings[count++] = String(piece).intern()
        offset += pieceLength
        if (offset < packedLength) {
          // each following piece is prefixed by its length
          pieceLength = packed[offset].code
          continue
        }
        // Key 28 marks the second block, so reaching the end of it stops the loop; reaching the
        // end of the first block switches to the second.
        if (pieceKey == 28) {
          break
        }
        // the second packed block has its own key and first piece length
        packed = ""
        packedLength = packed.length
        pieceLength = 16
        pieceKey = 28
        offset = -1
      }
      encryptedStrings = strings
      decryptedStrings = arrayOfNulls(34)
    }

    private val logger = logger<SshAgentForwarder>()
    
    /**
     * Chosen once per class load; on an OS that is neither Unix nor Windows the error is thrown
     * during companion initialization, so no instance can be constructed there.
     */
    val ipcFactory: SshAgentIpcFactory = when {
      SystemInfoRt.isUnix -> UnixDomainSocketAgentIpcFactory()
      SystemInfoRt.isWindows -> WindowsNamedPipeSshAgentIpcFactory()
      else -> error(decryptString(578437009, -578442032, 578442105))
    }

    /**
     * Position-dependent mask used by the companion init loop, cycling with period seven over the
     * piece index.
     */
    private fun pieceMask(index: Int): Int = when (index % 7) {
      0 -> 119
      1 -> 58
      2 -> 80
      3 -> 23
      4 -> 56
      5 -> 11
      else -> 109
    }

    /**
     * Derives the table slot from id XOR key XOR 0x6cc9, keeping the low 16 bits, and returns the
     * cached result when present; otherwise it decodes the stored entry with two running byte keys
     * and caches it.
     */
    private fun decryptString(id: Int, seed: Int, key: Int): String {
      val index = (id xor key xor 0x6cc9) and 0xffff
      decryptedStrings[index]?.let { return it }
      val chars = encryptedStrings[index]!!.toCharArray()
      // The low byte of the first character selects a shift from the substitution table, which
      // lowers both starting keys.
      val shift = substitution(chars[0].code and 0xff)
      val mixed = seed xor key
      // Starting keys come from the low byte and the second byte of seed XOR key; for example with
      // mixed 0xABCD and shift 0xD0, evenKey is 0xCD - 0xD0 = -3, wrapped to 253, and oddKey is
      // 0xAB - 0xD0 = -37, wrapped to 219.
      var evenKey = (mixed and 0xff) - shift
      if (evenKey < 0) {
        evenKey += 256
      }
      var oddKey = ((mixed and 0xffff) ushr 8) - shift
      if (oddKey < 0) {
        oddKey += 256
      }
      for (j in chars.indices) {
        if (j % 2 == 0) {
          chars[j] = (chars[j].code xor evenKey).toChar()
          // After each character its key is rotated right by three bits within one byte and XORed
          // with the decoded character, so every output depends on the earlier characters at the
          // same parity.
          evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
        }
        else {
          chars[j] = (chars[j].code xor oddKey).toChar()
          oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
        }
      }
      val decrypted = String(chars).intern()
      decryptedStrings[index] = decrypted
      return decrypted
    }

    /**
     * Fixed byte lookup that decryptString uses to turn the first character's low byte into the
     * key shift.
     */
    private fun substitution(value: Int): Int = when (value) {
      0 -> 152; 1 -> 20; 2 -> 166; 3 -> 23; 4 -> 43; 5 -> 102; 6 -> 194; 7 -> 10
      8 -> 170; 9 -> 181; 10 -> 240; 11 -> 52; 12 -> 120; 13 -> 119; 14 -> 64; 15 -> 162
      16 -> 223; 17 -> 47; 18 -> 182; 19 -> 45; 20 -> 248; 21 -> 7; 22 -> 165; 23 -> 73
      24 -> 243; 25 -> 186; 26 -> 221; 27 -> 16; 28 -> 117; 29 -> 14; 30 -> 135; 31 -> 93
      32 -> 196; 33 -> 24; 34 -> 107; 35 -> 53; 36 -> 78; 37 -> 210; 38 -> 234; 39 -> 109
      40 -> 236; 41 -> 114; 42 -> 65; 43 -> 241; 44 -> 215; 45 -> 133; 46 -> 205; 47 -> 211
      48 -> 145; 49 -> 91; 50 -> 136; 51 -> 9; 52 -> 55; 53 -> 199; 54 -> 49; 55 -> 88
      56 -> 238; 57 -> 104; 58 -> 12; 59 -> 61; 60 -> 113; 61 -> 208; 62 -> 206; 63 -> 158
      64 -> 192; 65 -> 70; 66 -> 54; 67 -> 224; 68 -> 2; 69 -> 154; 70 -> 150; 71 -> 246
      72 -> 35; 73 -> 177; 74 -> 169; 75 -> 231; 76 -> 139; 77 -> 127; 78 -> 134; 79 -> 71
      80 -> 185; 81 -> 200; 82 -> 22; 83 -> 39; 84 -> 253; 85 -> 77; 86 -> 101; 87 -> 180
      88 -> 125; 89 -> 124; 90 -> 252; 91 -> 66; 92 -> 3; 93 -> 254; 94 -> 146; 95 -> 6
      96 -> 110; 97 -> 82; 98 -> 173; 99 -> 216; 100 -> 176; 101 -> 86; 102 -> 167; 103 -> 255
      104 -> 18; 105 -> 142; 106 -> 198; 107 -> 230; 108 -> 131; 109 -> 172; 110 -> 159; 111 -> 195
      112 -> 244; 113 -> 161; 114 -> 19; 115 -> 227; 116 -> 141; 117 -> 212; 118 -> 138; 119 -> 94
      120 -> 48; 121 -> 209; 122 -> 232; 123 -> 99; 124 -> 27; 125 -> 151; 126 -> 106; 127 -> 128
      128 -> 37; 129 -> 76; 130 -> 149; 131 -> 69; 132 -> 204; 133 -> 197; 134 -> 62; 135 -> 144
      136 -> 214; 137 -> 105; 138 -> 115; 139 -> 239; 140 -> 250; 141 -> 58; 142 -> 31; 143 -> 84
      144 -> 92; 145 -> 218; 146 -> 203; 147 -> 42; 148 -> 26; 149 -> 59; 150 -> 44; 151 -> 191
      152 -> 188; 153 -> 171; 154 -> 235; 155 -> 187; 156 -> 97; 157 -> 226; 158 -> 5; 159 -> 1
      160 -> 155; 161 -> 178; 162 -> 220; 163 -> 225; 164 -> 147; 165 -> 60; 166 -> 183; 167 -> 118
      168 -> 132; 169 -> 129; 170 -> 179; 171 -> 72; 172 -> 32; 173 -> 219; 174 -> 202; 175 -> 83
      176 -> 85; 177 -> 4; 178 -> 13; 179 -> 130; 180 -> 247; 181 -> 8; 182 -> 126; 183 -> 67
      184 -> 80; 185 -> 29; 186 -> 201; 187 -> 157; 188 -> 81; 189 -> 229; 190 -> 74; 191 -> 40
      192 -> 148; 193 -> 249; 194 -> 25; 195 -> 68; 196 -> 38; 197 -> 111; 198 -> 242; 199 -> 63
      200 -> 17; 201 -> 207; 202 -> 116; 203 -> 153; 204 -> 251; 205 -> 160; 206 -> 163; 207 -> 189
      208 -> 164; 209 -> 46; 210 -> 237; 211 -> 79; 212 -> 245; 213 -> 28; 214 -> 75; 215 -> 213
      216 -> 100; 217 -> 108; 218 -> 98; 219 -> 184; 220 -> 57; 221 -> 103; 222 -> 156; 223 -> 112
      224 -> 56; 225 -> 11; 226 -> 193; 227 -> 95; 228 -> 0; 229 -> 190; 230 -> 21; 231 -> 233
      232 -> 137; 233 -> 228; 234 -> 217; 235 -> 143; 236 -> 33; 237 -> 123; 238 -> 121; 239 -> 174
      240 -> 87; 241 -> 51; 242 -> 36; 243 -> 140; 244 -> 96; 245 -> 41; 246 -> 50; 247 -> 168
      248 -> 34; 249 -> 90; 250 -> 175; 251 -> 222; 252 -> 122; 253 -> 30; 254 -> 89
      else -> 15
    }
  }
  
  private val forwardingThread: Thread
  /**
   * A fresh key is generated when flowMarker() returns null, when there is no key to reuse, or
   * when an endpoint with that key already exists; only otherwise is ipcKeyToReuse kept.
   */
  val ipcKey: String by lazy {
    if (SshAgentIpcService.flowMarker() == null || ipcKeyToReuse == null || ipcFactory.exists(ipcKeyToReuse)) {
      ipcFactory.generateKey()
    }
    else {
      ipcKeyToReuse
    }
  }
  /**
   * Created on first access, so the first of open(), close() or getSshAgentIpc() builds the
   * endpoint from ipcKey.
   */
  private val agentIpc by lazy { ipcFactory.create(ipcKey) }
  /**
   * Bridges the forwarding thread and start(): completed once the endpoint is open, or completed
   * exceptionally if opening fails.
   */
  private val agentStarted = CompletableDeferred<Unit>()
  
  suspend fun start() {
    // The required thread state depends on flowMarker(): when it returns non-null, the thread must
    // not be running yet, since Thread.start() on a started thread throws.
    require(SshAgentIpcService.flowMarker()?.let { !forwardingThread.isAlive } ?: forwardingThread.isAlive) {
      decryptString(-1269094438, 1269093659, -1269085427)
    }
    forwardingThread.start()
    // Suspends until the forwarding thread opens the endpoint; an open failure is rethrown here
    // because agentStarted is then completed exceptionally.
    agentStarted.await()
  }
  
  fun waitFor(timeoutMs: Long) {
    // Returns once the thread ends or the timeout passes, whichever comes first, without reporting
    // which; Thread.join(0) waits with no limit.
    forwardingThread.join(timeoutMs)
  }
  
  val isAlive: Boolean get() = forwardingThread.isAlive
  
  @Throws(IOException::class)
  fun close() {
    agentIpc.close()
  }
  
  @TestOnly
  fun getSshAgentIpc(): SshAgentIpc {
    return agentIpc
  }
  
  private fun startForwarding() {
    // the regular exit and the failure exits report through separate messages
    var loopFinished = false
    try {
      agentIpc.open()
      // Signalled only after open() returns, so start() never resumes before clients can connect.
      agentStarted.complete(Unit)
      logger.info(decryptString(1555960311, 1555958250, 1555987773))
      
      // Checked before each accept, so a terminated lifetime stops the loop only after the current
      // client is finished.
      while (lifetime.isAlive && agentIpc.isOpen) {
        try {
          // use closes the client's streams after each session, even when handling throws.
          agentIpc.accept().use { // at this point agent IPC transaction gets established.
            logger.info(decryptString(1555960304, -1555974975, 1555987773))
            try {
              processAcceptedIPC(it)
            }
            catch (e: ClosedChannelException) {
              throw e
            }
            catch (e: Throwable) {
              logger.error(decryptString(1555960305, 1555967039, 1555987773), e)
            }
          }
        }
        catch (e: ClosedChannelException) {
          logger.info(decryptString(1555960306, -1555973989, 1555987773) + agentIpc.key +
                      decryptString(1555960307, 1555985749, 1555987773) + e.message)
          break
        }
      }
      loopFinished = true
    }
    catch (e: IOException) {
      // Has no effect if agentStarted was already completed, so start() only sees failures from
      // open() itself.
      agentStarted.completeExceptionally(e)
      logger.error(decryptString(1555960319, -1555976693, 1555987773), e)
    }
    catch (e: Throwable) {
      agentStarted.completeExceptionally(e)
      logger.error(decryptString(1555960315, 1555964870, 1555987773), e)
    }
    finally {
      // Close and cleanup run on every exit path, and each is guarded separately so a failing
      // close still lets cleanup run.
      try {
        agentIpc.close()
      }
      catch (e: IOException) {
        logger.error(if (loopFinished) decryptString(1555960316, 1555978281, 1555987773)
                     else decryptString(1555960312, -1555958227, 1555987773), e)
      }
      logger.trace((if (loopFinished) decryptString(1555960317, -1555987657, 1555987773)
                    else decryptString(1555960313, 1555988284, 1555987773)) + agentIpc.key)
      try {
        agentIpc.cleanup()
      }
      catch (e: Throwable) {
        logger.warn((if (loopFinished) decryptString(1555960318, 1555974935, 1555987773)
                     else decryptString(1555960314, -1555978218, 1555987773)) + e.message)
      }
    }
  }
  
  private fun processAcceptedIPC(streams: SshAgentIpc.Streams) {
    DataInputStream(streams.inputStream).use { input ->
      DataOutputStream(streams.outputStream).use { output ->
        try {
          while (true) {
            // Each agent message is framed as a 4-byte big-endian length followed by that many
            // payload bytes; DataInputStream.readInt reads that byte order.
            val messageSize = input.readInt()
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(872107443, -872117424, 872096106) + messageSize)
            }
            // The whole payload is read first and handled from its own stream, so a handler that
            // reads less than the payload cannot throw off the next frame; a negative length makes
            // readNBytes throw IllegalArgumentException, which ends the session through the
            // generic handler.
            DataInputStream(ByteArrayInputStream(input.readNBytes(messageSize))).use {
              processIncomingMessage(it, output)
            }
          }
        }
        catch (eofe: EOFException) {
          logger.info(decryptString(872107442, 872104209, 872096106))
        }
        catch (e: ClosedChannelException) {
          // Passed upward so startForwarding can stop accepting once the endpoint is gone.
          logger.info(decryptString(872107441, 872102130, 872096106))
          throw e
        }
        catch (e: Throwable) {
          logger.error(decryptString(872107440, 872118044, 872096106), e)
        }
      }
    }
  }
  
  private fun processIncomingMessage(
    incomingMessageStream: DataInputStream,
    dataOutputStream: DataOutputStream,
  ) {
    // The first payload byte is the agent message type that selects the branch below.
    val cmd = incomingMessageStream.readByte()
    
    // prepare output
    val byteStream = ByteArrayOutputStream()
    val stream = DataOutputStream(byteStream)
    
    when (cmd) {
      SSH_AGENTC_EXTENSION.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508548, 1589480865, -1589482783))
        }
        // readUTF expects a 2-byte length followed by modified UTF-8, and the name is only traced;
        // every extension request gets a bare failure byte.
        val extensionType = incomingMessageStream.readUTF()
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508547, 1589499673, -1589482783) + extensionType)
        }
        stream.writeByte(SSH_AGENT_FAILURE.value.toInt())
      }
      SSH_AGENTC_REQUEST_IDENTITIES.value -> {
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508546, -1589499784, -1589482783))
        }
        // A failed identity lookup is logged and treated as no keys, so the client still gets a
        // well-formed answer with a count of zero.
        val sshKeysList = runCatching {
          sshRemoteAgentProxy.requestIdentities(RequestIdentitiesArg(agentIpc.requesterProcessInfo))
        }.onFailure {
          logger.warn(decryptString(-1589508545, 1589501488, -1589482783), it)
        }.getOrDefault(emptyList())
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508560, 1589487681, -1589482783))
        }
        stream.writeByte(SSH_AGENT_IDENTITIES_ANSWER.value.toInt())
        // Answer layout: key count, then for each key a length-prefixed public key blob and a
        // length-prefixed comment.
        stream.writeInt(sshKeysList.size)
        sshKeysList.forEach { (pub, comment) ->
          stream.writeInt(pub.size)
          stream.write(pub)
          stream.writeInt(comment.size)
          stream.write(comment)
        }
      }
      SSH_AGENTC_SIGN_REQUEST.value -> {
        logger.takeIf { it.isTraceEnabled }?.trace(decryptString(-1589508559, -1589505097, -1589482783))
        // Key blob and data to sign are each read as a 4-byte length followed by that many bytes.
        val publicKeyBlob = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
        val data = incomingMessageStream.readNBytes(incomingMessageStream.readInt())
        // Flags are read as a signed int and passed on as UInt with the same bits; an exception
        // from sign() ends the session with no reply for this message.
        val flags = incomingMessageStream.readInt()
        val signResult = sshRemoteAgentProxy.sign(SignRequestArg(
          publicKeyBlob, data, flags.toUInt(), agentIpc.requesterProcessInfo, null
        ))
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508558, 1589478975, -1589482783))
        }
        // A success reply carries the length-prefixed signature after the response type; a failure
        // reply is the failure type byte alone.
        when (signResult) {
          is SuccessSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(-1589508557, -1589504693, -1589482783))
            }
            stream.writeByte(SSH_AGENT_SIGN_RESPONSE.value.toInt())
            stream.writeInt(signResult.signature.size)
            stream.write(signResult.signature)
          }
          is FailureSignRequestResult -> {
            if (logger.isTraceEnabled) {
              logger.trace(decryptString(-1589508556, 1589509506, -1589482783))
            }
            stream.writeByte(SSH_AGENT_FAILURE.value.toInt())
          }
        }
      }
      else -> {
        // unsupported message type
        if (logger.isTraceEnabled) {
          logger.trace(decryptString(-1589508555, -1589498155, -1589482783) + cmd)
        }
      }
    }
    // The reply goes out as a 4-byte length followed by the buffered bytes, one reply per incoming
    // message.
    val bytes = byteStream.toByteArray()
    dataOutputStream.writeInt(bytes.size)
    dataOutputStream.write(bytes)
  }
  
  init {
    // Closing on termination unblocks a pending accept so the thread can finish; exceptions are
    // logged and not propagated.
    lifetime.onTermination {
      runCatching { close() }.getOrLogException(logger)
    }
    // A daemon thread does not keep the JVM running, and start = false leaves launching to
    // start(); the outer catch logs anything that escapes startForwarding.
    forwardingThread = thread(name = decryptString(-363177382, -363171107, -363186543), isDaemon = true, start = false) {
      try {
        startForwarding()
      }
      catch (e: Throwable) {
        logger.error(decryptString(-20448912, -20458152, -20474458), e)
      }
    }
  }
}
