/*
 * Collects the cached results of a suspending action update session into three lists of models for
 * the client: presentations per action id, child lists per group id, and inline actions attached
 * to presentations. Each action is keyed by a provider id, then a merge id, then a generated
 * dynamic id. Groups whose children were cached without a presentation get one fetched
 * concurrently after the visit. When a target group is given, the result is checked and gaps are
 * logged as errors. Literal strings, including the cache keys and log messages, come from
 * decryptString, which decodes entries of a table built at file load and caches each one.
 */
package com.jetbrains.rdserver.actions

import com.intellij.openapi.actionSystem.ActionGroup
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.EmptyAction
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.actionSystem.Separator
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.actionSystem.impl.SuspendingUpdateSession
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehavior
import com.intellij.openapi.actionSystem.remoting.ActionRemoteBehaviorSpecification
import com.intellij.openapi.actionSystem.remoting.ActionWithMergeId
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.components.serviceAsync
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.util.Key
import com.jetbrains.rd.actions.DynamicActionsIdHolder
import com.jetbrains.rd.actions.toModel
import com.jetbrains.rd.ide.model.ActionIdAndPresentationModel
import com.jetbrains.rd.ide.model.GroupIdAndChildrenModel
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

// Per-position masks used when unpacking the packed string blobs
private val UNPACK_MASKS = intArrayOf(89, 56, 9, 4, 84, 69, 23)

// Substitution table selecting the start offset of an entry's key stream from its first char
private val STRING_PERMUTATION = intArrayOf(
  219, 138, 22, 183, 209, 99, 50, 81, 93, 185,
  78, 1, 7, 121, 104, 243, 251, 150, 116, 4,
  128, 69, 221, 92, 228, 186, 178, 61, 226, 17,
  5, 223, 164, 198, 16, 161, 200, 174, 98, 34,
  119, 165, 70, 64, 140, 18, 133, 44, 106, 117,
  190, 210, 8, 136, 66, 109, 12, 43, 29, 176,
  175, 3, 49, 230, 48, 233, 102, 147, 112, 168,
  134, 232, 19, 153, 194, 88, 216, 20, 77, 68,
  242, 217, 180, 207, 131, 28, 155, 229, 247, 26,
  220, 123, 63, 118, 125, 252, 143, 42, 248, 215,
  79, 25, 113, 246, 59, 73, 108, 203, 103, 199,
  126, 15, 60, 146, 130, 36, 57, 13, 202, 120,
  139, 211, 11, 235, 189, 122, 40, 141, 192, 56,
  52, 10, 188, 231, 152, 75, 41, 172, 184, 181,
  100, 105, 213, 91, 107, 46, 101, 132, 224, 191,
  58, 253, 196, 214, 67, 206, 173, 110, 55, 197,
  238, 35, 6, 96, 171, 177, 179, 65, 166, 54,
  71, 234, 135, 62, 23, 218, 97, 227, 89, 37,
  39, 212, 204, 159, 201, 193, 225, 195, 111, 47,
  187, 27, 74, 127, 14, 208, 114, 244, 239, 124,
  95, 148, 151, 236, 38, 158, 169, 162, 31, 53,
  137, 222, 167, 84, 90, 255, 205, 250, 115, 21,
  94, 9, 160, 83, 254, 237, 72, 149, 33, 76,
  30, 0, 129, 87, 142, 85, 241, 45, 245, 182,
  170, 82, 80, 156, 249, 51, 240, 2, 154, 32,
  157, 144, 86, 163, 24, 145,
)

// Encoded string table: unpacked when the file is loaded, each entry decoded on first use
private val packedStrings: Array<String?> = unpackStrings()
/**
 * Cache of decoded entries, indexed by the same slot as packedStrings; both hold 15 slots, so
 * every slot computed by decryptString must fall below 15.
 */
private val decodedStrings = arrayOfNulls<String>(15)

internal val LOG = logger<BackendAsyncActionHost>()
/**
 * This must stay below packedStrings and decodedStrings, because top-level properties initialise
 * in source order; moved above them, decryptString would read tables that are not yet built.
 */
private val CompositeIdWrapperGroupKey = Key.create<List<AnAction>>(decryptString(-1443695444, -1443698538, -1443709453))

/**
 * Returns presentations, group children and inline actions in that order; the presentation list
 * also receives the entries fetched after the visit.
 */
internal suspend fun dumpUpdateSessionCaches(updateSession: SuspendingUpdateSession,
                                             session: ClientAppSession,
                                             converter: BackendActionConverter,
                                             options: BackendActionConverter.Options,
                                             targetGroup: ActionGroup?)
: Triple<MutableList<ActionIdAndPresentationModel>, MutableList<GroupIdAndChildrenModel>, MutableList<GroupIdAndChildrenModel>> {
  val dynamicIdsHolder = session.serviceAsync<DynamicActionsIdHolder>()

  // Ids that already have a cached presentation, used after the visit to decide which groups still
  // need one.
  val presentationSet = HashSet<String>()
  
  // Maps a group id to the action whose children were cached, so its presentation can be requested
  // later; a repeated id keeps the last action seen.
  val childrenMap = HashMap<String, AnAction>()
  val presentationResult = ArrayList<ActionIdAndPresentationModel>()
  val childrenResult = ArrayList<GroupIdAndChildrenModel>()
  val inlineActions = ArrayList<GroupIdAndChildrenModel>()

  updateSession.visitCaches { action, key, value ->
    when {
      // These entries produce no model at all and are skipped before an id is resolved.
      action is Separator || action is EmptyAction || action is CompositeIdWrapperGroup -> return@visitCaches
      
      // Frontend-only actions are not sent from the backend, whatever was cached for them.
      action is ActionRemoteBehaviorSpecification && action.behavior == ActionRemoteBehavior.FrontendOnly -> return@visitCaches
    }

    // Prefer the provider's id, then the merge id, then a generated dynamic id
    val id: String = BackendActionIdProvider.getId(action, session)
                     ?: (action as? ActionWithMergeId)?.mergeId
                     ?: dynamicIdsHolder.getOrCreateId(action)

    when (key) {
      // Presentation entry: one model per action, plus an inline-actions record only when the
      // presentation carries that client property.
      decryptString(-589972373, 589986577, -589957840) -> {
        val presentation = value as Presentation

        presentationResult += ActionIdAndPresentationModel(id, presentation.toModel(action))
        presentationSet += id

        // When the property is absent, this returns early, after the presentation has already been
        // recorded above.
        val inlineChildren = presentation.getClientProperty(ActionUtil.INLINE_ACTIONS) as List<AnAction>? ?: return@visitCaches
        inlineActions += GroupIdAndChildrenModel(id, inlineChildren.mapNotNull { converter.createModel(it, options) })
      }

      // Children entry: frontend-only children are dropped, as is any child the converter maps to
      // null, so the model may list fewer children than the group holds.
      decryptString(-589972376, -589983176, -589957840) -> {
        value as List<AnAction>
        val actions = value.mapNotNull {
          if ((it as? ActionRemoteBehaviorSpecification)?.behavior == ActionRemoteBehavior.FrontendOnly) null
          else converter.createModel(it, options)
        }
        childrenResult += GroupIdAndChildrenModel(id, actions)
        childrenMap[id] = action 
      }
    }
  }

  // Presentations for groups that lack one are requested in parallel and appended after the
  // visited ones, in the order of childrenResult.
  coroutineScope {
    childrenResult
      .filterNot { presentationSet.contains(it.id) }
      .map {
        async {
          // Non-null because every id in childrenResult was stored in childrenMap in the same
          // branch.
          val childAction = childrenMap[it.id]!!
          val presentation = updateSession.presentationSuspend(childAction)
          ActionIdAndPresentationModel(it.id, presentation.toModel(childAction))
        }
      }.awaitAll()
      .toCollection(presentationResult)
  }

  // Report target groups whose children are missing from the collected result
  if (targetGroup != null) {
    checkResultForTargetGroup(targetGroup, session, presentationResult, childrenResult, childrenMap)
  }
  
  return Triple(presentationResult, childrenResult, inlineActions)
}

private fun checkResultForTargetGroup(
  targetGroup: ActionGroup,
  session: ClientAppSession,
  presentations: MutableList<ActionIdAndPresentationModel>,
  children: MutableList<GroupIdAndChildrenModel>,
  childrenMap: HashMap<String, AnAction>,
) {
  if (presentations.isEmpty() && children.isEmpty()) {
    // A wrapper group reports its own id; any other group reports the provider's id.
    val id = (targetGroup as? CompositeIdWrapperGroup)?.id ?: BackendActionIdProvider.getId(targetGroup, session)
    LOG.error(decryptString(-116178314, 116176152, -116192475) + targetGroup.javaClass.name +
              decryptString(-116178315, -116167176, -116192475) + id)
  }
  else {
    // A wrapper group is checked through the actions it wraps; any other group is checked alone.
    val targetActions = (targetGroup as? CompositeIdWrapperGroup)?.actions ?: listOf(targetGroup)
    val actionsExpandedIncorrectly = targetActions.asSequence()
      .filterIsInstance<ActionGroup>()
      .mapNotNull {
        val id = BackendActionIdProvider.getId(it, session)
        // A group counts as missing when no children were cached under its id; a group whose id
        // resolves to null is looked up as null, finds nothing, and is then dropped by mapNotNull,
        // so it is never reported.
        if (childrenMap[id] == null) id else null
      }
      .joinToString(decryptString(-116178317, 116188828, -116192475))
    if (actionsExpandedIncorrectly.isNotEmpty()) {
      LOG.error(decryptString(-116178318, -116194256, -116192475) + actionsExpandedIncorrectly)
    }
  }
}

/**
 * Both blobs fill one array, and the second starts at the index where the first stopped.
 */
private fun unpackStrings(): Array<String?> {
  val strings = arrayOfNulls<String>(15)
  val count = unpackBlob("", '/'.code, 50, strings, 0)
  unpackBlob("", 26, 124, strings, count)
  return strings
}

// Splits a blob of length-prefixed segments (the first length is given) and unmasks each segment
private fun unpackBlob(blob: String, firstLength: Int, seed: Int, target: Array<String?>, start: Int): Int {
  var count = start
  var position = 0
  var length = firstLength
  while (true) {
    val chars = blob.substring(position, position + length).toCharArray()
    for (i in chars.indices) {
      // The mask for each char combines the seed with UNPACK_MASKS, cycling every seven positions;
      // for example, the eighth char (i = 7) reuses the mask of the first.
      chars[i] = (chars[i].code xor (seed xor UNPACK_MASKS[i % 7])).toChar()
    }
    target[count++] = String(chars).intern()
    position += length
    // Ends once the position reaches the blob end and returns the next free index in the target.
    if (position >= blob.length) return count
    length = blob[position].code
    position++
  }
}

private fun decryptString(index: Int, key: Int, seed: Int): String {
  // The slot is the low 16 bits of index, seed and a constant XORed together, so the three
  // arguments jointly select the entry.
  val slot = (index xor seed xor 0x4952) and 0xffff
  // Entries that were already decoded are returned from the cache without decoding again.
  decodedStrings[slot]?.let { return it }
  val chars = packedStrings[slot]!!.toCharArray()
  // The low byte of the entry's first char picks the offset from STRING_PERMUTATION.
  val offset = STRING_PERMUTATION[chars[0].code and 0xff]
  val mixed = key xor seed
  // The low byte of key xor seed, less the offset, seeds the even-position mask, and the next byte
  // seeds the odd one, each wrapped into 0..255; for example, a low byte of 10 with offset 30
  // gives 10 - 30 + 256 = 236.
  var evenMask = (mixed and 0xff) - offset
  if (evenMask < 0) evenMask += 256
  var oddMask = ((mixed and 0xffff) ushr 8) - offset
  if (oddMask < 0) oddMask += 256
  for (i in chars.indices) {
    if (i % 2 == 0) {
      chars[i] = (chars[i].code xor evenMask).toChar()
      // After each char, its mask is rotated right by three bits within eight bits and XORed with
      // the decoded char, so each mask depends on every earlier char of the same parity.
      evenMask = (((evenMask ushr 3) or (evenMask shl 5)) xor chars[i].code) and 0xff
    }
    else {
      chars[i] = (chars[i].code xor oddMask).toChar()
      oddMask = (((oddMask ushr 3) or (oddMask shl 5)) xor chars[i].code) and 0xff
    }
  }
  // The result is interned and stored so that later calls for the same slot return this instance.
  val decoded = String(chars).intern()
  decodedStrings[slot] = decoded
  return decoded
}
