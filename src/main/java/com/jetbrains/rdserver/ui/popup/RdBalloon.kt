/*
 * RdBalloon implements the IntelliJ Balloon interface for a remote client session by publishing a
 * model instead of painting a Swing window. show() converts the content component into a BeBalloon
 * model and attaches a position context derived from the tracker's component: editor text, gutter
 * or a plain point. It then stores the model in the session's beBalloons map under an id unique to
 * this instance. Every teardown path funnels into hideAndDispose: a hide result from the client,
 * removal of the map entry, hide() and dispose(). A nested lifetime owned by the instance scopes
 * the content conversion and both subscriptions, and its termination is what isDisposed and
 * wasFadedOut report.
 */
package com.jetbrains.rdserver.ui.popup

import com.intellij.ide.DataManager
import com.intellij.ide.ui.ShowingContainer
import com.intellij.notification.impl.NotificationsManagerImpl
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.VisualPosition
import com.intellij.openapi.editor.ex.EditorGutterComponentEx
import com.intellij.openapi.editor.impl.EditorComponentImpl
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.defineNestedLifetime
import com.intellij.openapi.ui.popup.Balloon
import com.intellij.openapi.ui.popup.BalloonListener
import com.intellij.openapi.ui.popup.JBPopupListener
import com.intellij.openapi.ui.popup.LightweightWindowEvent
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.wm.impl.status.InfoAndProgressPanel
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.popup.PopupFactoryImpl
import com.intellij.util.ui.PositionTracker
import com.jetbrains.ide.model.uiautomation.BeBehaviorControl
import com.jetbrains.rd.ide.model.BeBalloon
import com.jetbrains.rd.ide.model.BeEditorAnchor
import com.jetbrains.rd.ide.model.BePopupPositionEditorAnchorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorContext
import com.jetbrains.rd.ide.model.BePopupPositionEditorGutterContext
import com.jetbrains.rd.platform.util.getProject
import com.jetbrains.rd.ui.bedsl.util.BeUtil
import com.jetbrains.rd.util.lifetime.isAlive
import com.jetbrains.rd.util.lifetime.isNotAlive
import com.jetbrains.rd.util.reactive.AddRemove
import com.jetbrains.rdserver.editors.BackendEditorHost
import com.jetbrains.rdserver.editors.getTextControlId
import com.jetbrains.rdserver.ui.BeBackendContextProvider
import com.jetbrains.rdserver.ui.converters.BeConversionContext
import com.jetbrains.rdserver.ui.converters.TrackOptions
import com.jetbrains.rdserver.ui.converters.toBeModel
import com.jetbrains.rdserver.ui.popup.settings.RdBalloonSettings
import java.awt.Component
import java.awt.Dimension
import java.awt.Point
import java.awt.Rectangle
import java.awt.event.ActionListener
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicInteger
import javax.swing.JComponent
import javax.swing.JLayeredPane

/**
 * A show() call made while isShown is true is ignored, so a balloon is published once per show
 * cycle, and settings.content is the one component both registered in the showing container and
 * converted to the model.
 */
class RdBalloon(
    private val session: ClientAppSession,
    private val settings: RdBalloonSettings
) : Balloon {

    companion object {
        // Trace messages are kept encoded and decoded on first use
        private val encodedStrings = unpackStrings()
        /**
         * Cache filled lazily by decodeString, with slots indexed the same way as encodedStrings;
         * its size of 31 matches the array unpackStrings returns.
         */
        private val decodedStrings = arrayOfNulls<String>(31)
        private val logger = Logger.getInstance(RdBalloon::class.java)
        /**
         * Shared by every instance, so each balloon gets a distinct key in the per-session
         * beBalloons map; the first id handed out is 1.
         */
        private val idCounter = AtomicInteger()

        /**
         * decodeString indexes this table by the low byte of a string's first character; it has
         * 256 entries, so every masked byte is in range.
         */
        private val substitutionTable = intArrayOf(
            226, 119, 174, 210, 194, 99, 79, 212, 112, 131,
            83, 81, 76, 163, 46, 228, 231, 69, 239, 110,
            158, 145, 183, 155, 186, 38, 251, 84, 72, 117,
            208, 199, 126, 8, 87, 172, 253, 26, 233, 222,
            54, 55, 75, 188, 30, 96, 215, 70, 113, 28,
            192, 58, 141, 204, 229, 67, 42, 247, 206, 57,
            142, 187, 78, 94, 180, 137, 189, 154, 122, 129,
            115, 224, 14, 169, 225, 2, 77, 73, 140, 156,
            86, 164, 153, 173, 3, 107, 211, 32, 101, 144,
            147, 136, 121, 105, 195, 213, 27, 202, 106, 50,
            133, 47, 171, 191, 246, 182, 151, 223, 41, 176,
            207, 6, 177, 167, 237, 65, 244, 44, 134, 24,
            240, 218, 179, 25, 97, 249, 51, 203, 159, 252,
            181, 19, 209, 219, 193, 235, 102, 21, 59, 10,
            254, 31, 22, 152, 135, 132, 139, 0, 89, 43,
            227, 150, 232, 205, 198, 80, 68, 238, 217, 95,
            149, 66, 37, 108, 200, 168, 61, 185, 166, 103,
            162, 138, 45, 52, 29, 175, 220, 157, 170, 33,
            40, 91, 49, 4, 17, 1, 243, 197, 104, 34,
            230, 128, 120, 88, 248, 12, 161, 15, 245, 241,
            13, 160, 148, 100, 56, 92, 130, 190, 250, 165,
            98, 71, 201, 9, 242, 127, 63, 214, 125, 143,
            255, 60, 64, 85, 23, 93, 114, 35, 48, 146,
            62, 7, 178, 221, 53, 216, 124, 20, 118, 16,
            11, 18, 39, 123, 90, 109, 111, 116, 82, 234,
            74, 36, 236, 196, 5, 184
        )

        /**
         * Each chunk's characters are XORed with mask xor chunkKey[j % 7], interned and stored in
         * order, and numbering continues from one blob into the next. The total chunk count across
         * all blobs must not exceed 31.
         */
        private fun unpackStrings(): Array<String?> {
            val strings = arrayOfNulls<String>(31)
            val chunkKey = intArrayOf(107, 127, 86, 13, 86, 108, 73)
            var count = 0
            // Each blob is a run of chunks; every chunk after the first is prefixed by its length
            for ((blob, firstLength, mask) in listOf(Triple("", 7, 75), Triple("", 28, 123))) {
                var offset = 0
                var length = firstLength
                while (true) {
                    // The chunk key restarts at index 0 for each chunk because j counts from the
                    // chunk start, not the blob start.
                    val chars = blob.substring(offset, offset + length).toCharArray()
                    for (j in chars.indices) {
                        chars[j] = (chars[j].code xor (mask xor chunkKey[j % 7])).toChar()
                    }
                    strings[count++] = String(chars).intern()
                    offset += length
                    // The character following a chunk is the next chunk's length, not data, so it
                    // is read and then skipped by offset++.
                    if (offset >= blob.length) break
                    length = blob[offset].code
                    offset++
                }
            }
            return strings
        }

        /**
         * The cache slot index is key xor seed xor a constant, masked to 16 bits. Even and odd
         * positions each use their own running key, derived from one byte of salt xor seed minus
         * the table value for the first character. Each key then changes after every character of
         * its parity, so a character's key depends on the previously decoded character of that
         * parity.
         */
        private fun decodeString(key: Int, salt: Int, seed: Int): String {
            val index = (key xor seed xor 0x18a2) and 0xffff
            decodedStrings[index]?.let { return it }
            val chars = encodedStrings[index]!!.toCharArray()
            val start = substitutionTable[chars[0].code and 0xff]
            val mixed = salt xor seed
            var evenKey = (mixed and 0xff) - start
            // This keeps the key in 0..255; for example, a low byte of 5 with a start of 10 gives
            // -5, which becomes 251.
            if (evenKey < 0) evenKey += 256
            var oddKey = ((mixed and 0xffff) ushr 8) - start
            if (oddKey < 0) oddKey += 256
            for (j in chars.indices) {
                if (j % 2 == 0) {
                    chars[j] = (chars[j].code xor evenKey).toChar()
                    // This is an 8-bit rotate right by 3 followed by an XOR with the decoded
                    // character; a key of 1 rotates to 32 before the XOR.
                    evenKey = ((evenKey ushr 3 or (evenKey shl 5)) xor chars[j].code) and 0xff
                } else {
                    chars[j] = (chars[j].code xor oddKey).toChar()
                    oddKey = ((oddKey ushr 3 or (oddKey shl 5)) xor chars[j].code) and 0xff
                }
            }
            val decoded = String(chars).intern()
            decodedStrings[index] = decoded
            return decoded
        }
    }

    /**
     * Shared by every balloon of the session: show() adds this instance's entry and hideAndDispose
     * removes it.
     */
    private val beBalloons = BackendPopupModelHost.getInstance(session).uiModel.beBalloons

    /**
     * The lifetime is terminated only in hideAndDispose, which ends the content conversion and
     * both subscriptions made in show(). Being nested, it also ends when the host's own lifetime
     * ends.
     */
    private val lifetimeDefinition = BackendPopupModelHost.getInstance(session).defineNestedLifetime()
    private val lifetime = lifetimeDefinition.lifetime

    // Used when setting up the auto-dispose based on the diff of the balloons IMutableViewableMaps
    private val balloonRdMapId = idCounter.incrementAndGet()

    /**
     * Stays null until show() gets past its early returns, so revalidate does nothing before then.
     */
    private var balloonBeModel: BeBalloon? = null

    /**
     * Duplicate registrations collapse, and the fire methods iterate over a snapshot, so a
     * listener may add or remove listeners during its callback.
     */
    private val myPopupListeners = CopyOnWriteArraySet<JBPopupListener>()

    private var myOnClickListener: ActionListener? = null

    private var isShown: Boolean = false

    /**
     * Holds the container the content was added to, so hideAndDispose can remove it from the same
     * one.
     */
    private var showingContainer: ShowingContainer? = null

    override fun show(target: RelativePoint?, preferredPosition: Balloon.Position?) {
        // A Static tracker keeps the given point fixed rather than following a moving component.
        show(PositionTracker.Static(target), preferredPosition)
    }

    override fun show(pane: JLayeredPane?) {
        // A null pane throws here; the balloon is anchored at the pane's top-left corner.
        show(RelativePoint(pane!!, Point(0, 0)), Balloon.Position.above)
    }

    override fun showInCenterOf(component: JComponent?) {
        val size = component!!.size
        // The anchor is the component's center; a 200x100 component gives the point (100, 50).
        show(RelativePoint(component, Point(size.width / 2, size.height / 2)), Balloon.Position.above)
    }

    override fun show(tracker: PositionTracker<Balloon>?, preferredPosition: Balloon.Position?) {
        logger.trace(decodeString(1814601509, -1814622686, 1814595461))

        // Fake balloons and notification balloons return before beforeShown fires or any model is
        // created, so isShown stays false and later calls may try again.
        if (settings.content.getClientProperty(InfoAndProgressPanel.FAKE_BALLOON) != null) {
            logger.trace(decodeString(1814601508, -1814608322, 1814595461))
            return
        }
        if (settings.content.getClientProperty(NotificationsManagerImpl.NOTIFICATION_BALLOON_FLAG) != null) {
            logger.trace(decodeString(1814601507, -1814593953, 1814595461))
            return
        }

        if (isShown) {
            logger.trace(decodeString(1814601506, 1814601165, 1814595461))
            return
        }

        // A missing tracker or tracker component counts as visible; only a component that is
        // actually hidden stops the show.
        val visible = tracker?.component?.isVisible ?: true
        if (!visible) {
            logger.trace(decodeString(1814601505, 1814609995, 1814595461))
            return
        }

        // Listeners get beforeShown before any model exists or the map is touched.
        fireBeforeShown()
        isShown = true

        var project: Project? = null
        val component: Component? = tracker?.component
        // The project is looked up only when there is a component; otherwise null is passed to
        // ShowingContainer.getInstance.
        if (component != null) {
            val context: DataContext = DataManager.getInstance().getDataContext(component)
            project = context.getProject()
        }
        showingContainer = ShowingContainer.getInstance(project)
        showingContainer?.add(settings.content)

        val content = settings.content.toBeModel(
            TrackOptions(session = session, conversionContext = BeConversionContext.POPUP), lifetime
        )

        val balloon = BeBalloon(
            BeBehaviorControl(content),
            settings.toBeModel()
        )

        // The context is set before the model goes into beBalloons, so it is already in place when
        // the entry is added.
        enrichContext(balloon, tracker, preferredPosition)

        balloonBeModel = balloon

        // The client's hide result is passed on unchanged as the isOk flag seen by onClosed
        // listeners.
        balloon.hideWithResult.advise(lifetime) {
            if (logger.isTraceEnabled) logger.trace(decodeString(-816135706, -816143757, -816129709) + it)
            hideAndDispose(it)
        }

        // Hide this balloon once its entry is removed from the balloon map
        beBalloons.adviseAddRemove(lifetime) { op, key, _ ->
            if (logger.isTraceEnabled) logger.trace(
                decodeString(-1084550724, -1084538012, -1084552956) + op +
                    decodeString(-1084550723, 1084549545, -1084552956) + key
            )
            // Other balloons' entries and this balloon's own Add event are only traced.
            // hideAndDispose terminates the lifetime before removing the entry, so its own removal
            // does not re-enter through this subscription.
            if (key == balloonRdMapId && op == AddRemove.Remove) {
                if (logger.isTraceEnabled) logger.trace(decodeString(-1084550726, 1084555261, -1084552956) + key)
                hideAndDispose(false)
            } else logger.trace(decodeString(-1084550725, 1084528502, -1084552956))
        }
        if (logger.isTraceEnabled) logger.trace(
            decodeString(1814601519, -1814596064, 1814595461) + balloonRdMapId +
                decodeString(1814601518, 1814603107, 1814595461)
        )
        // Storing the entry after both subscriptions means the Add event for this key reaches the
        // handler above, which ignores it.
        beBalloons.set(balloonRdMapId, balloon)
        balloon.updateLayout.fire(Unit)

        // The balloonShown notification goes out on the application message bus only after the
        // model is published.
        getBalloonListener().balloonShown(this)
    }

    private fun getBalloonListener(): BalloonListener {
        return ApplicationManager.getApplication().messageBus.syncPublisher<BalloonListener>(BalloonListener.TOPIC)
    }

    private fun enrichContext(
        beBalloon: BeBalloon,
        tracker: PositionTracker<Balloon>?,
        preferredPosition: Balloon.Position?
    ) {
        // Without a tracker or a location no context is set, but the balloon is still published.
        val point = tracker?.recalculateLocation(this) ?: return
        val position = BeUtil.toBePosition(preferredPosition)
        // For a Static tracker the component comes from the stored point; other trackers supply
        // their own component.
        val component = if (tracker is PositionTracker.Static<*>) point.originalComponent else tracker.component
        if (component is EditorComponentImpl) {
            val beRsPositionContext = BeBackendContextProvider.getPointContext(session = session, point = point, from = null)
            // An editor context from the backend provider is used as is; any other result is
            // replaced by a context built from the editor.
            if (beRsPositionContext is BePopupPositionEditorContext) {
                beBalloon.context.set(beRsPositionContext)
            } else {
                val editor = component.editor
                val textControlId = editor.getTextControlId() ?: return
                // An anchor stored on the editor selects an anchor context that carries the
                // logical line and column; otherwise a plain editor context with only the position
                // is used.
                val anchorOffset = editor.getUserData<VisualPosition>(PopupFactoryImpl.ANCHOR_POPUP_POSITION)

                val editorContext = if (anchorOffset == null) {
                    BePopupPositionEditorContext(textControlId = textControlId, position = position)
                } else {
                    val logicalPosition = editor.visualToLogicalPosition(anchorOffset)
                    BePopupPositionEditorAnchorContext(
                        anchor = BeEditorAnchor(
                            line = logicalPosition.line,
                            column = logicalPosition.column,
                            isLeanForward = logicalPosition.leansForward
                        ),
                        textControlId = textControlId,
                        position = position
                    )
                }
                beBalloon.context.set(editorContext)
            }
        } else if (component is EditorGutterComponentEx) {
            val editor = component.editor
            // Only an EditorImpl with a synchronizer and a text control id gets a gutter context;
            // anything else returns and leaves the context unset.
            if (editor !is EditorImpl) return
            val synchronizer = BackendEditorHost.getSynchronizer(editor) ?: return
            val textControlId = synchronizer.textControlId ?: return
            // The gutter point is mapped to an editor line, so the client can place the balloon
            // against that line.
            val line = editor.xyToLogicalPosition(point.originalPoint).line
            val pcEditorGutterContext = BePopupPositionEditorGutterContext(
                line = line,
                textControlId = textControlId,
                position = position
            )
            beBalloon.context.set(pcEditorGutterContext)
        } else {
            // Any other component gets the provider's generic point context; a null result leaves
            // the context unset.
            val pointContext = BeBackendContextProvider.getPointContext(
                session = session,
                point = point,
                position = position
            ) ?: return
            beBalloon.context.set(pointContext)
        }
    }

    /**
     * Reports zero size, since the client lays the balloon out.
     */
    override fun getPreferredSize(): Dimension {
        return Dimension(0, 0)
    }

    override fun setBounds(bounds: Rectangle?) {
        // Do nothing
    }

    override fun addListener(listener: JBPopupListener) {
        myPopupListeners.add(listener)
    }

    private fun fireBeforeShown() {
        for (each in myPopupListeners) {
            each.beforeShown(LightweightWindowEvent(this))
        }
    }

    private fun fireOnClosed(isOk: Boolean) {
        for (each in myPopupListeners) {
            each.onClosed(LightweightWindowEvent(this, isOk))
        }
    }

    override fun hide() {
        logger.trace(decodeString(388140346, 388145591, 388142485))
        hideAndDispose(false)
    }

    override fun hide(ok: Boolean) {
        logger.trace(decodeString(1588358748, 1588349703, 1588360944) + ok + decodeString(1588358749, 1588347789, 1588360944))
        hideAndDispose(ok)
    }

    /**
     * This method can run many times but acts once, because the lifetime check returns early after
     * the first termination. Terminating before fireOnClosed and the map removal ends the
     * subscriptions first. Disposer.dispose(this) then calls dispose(), which re-enters here and
     * stops at the lifetime check.
     */
    private fun hideAndDispose(isOk: Boolean) {
        logger.trace(decodeString(1282624582, 1282611824, 1282626804) + isOk)
        if (lifetimeDefinition.isNotAlive) {
            logger.trace(decodeString(1282624583, -1282634481, 1282626804))
            return
        }
        logger.trace(decodeString(1282624580, -1282620751, 1282626804))
        isShown = false
        showingContainer?.remove(settings.content)
        logger.trace(decodeString(1282624581, 1282617873, 1282626804))
        lifetimeDefinition.terminate()
        fireOnClosed(isOk)

        logger.trace(decodeString(1282624578, 1282631156, 1282626804) + balloonRdMapId + decodeString(1282624579, 1282607680, 1282626804))
        beBalloons.remove(balloonRdMapId)
        Disposer.dispose(this)
    }

    override fun setAnimationEnabled(enabled: Boolean) {
        // No animations
    }

    override fun wasFadedIn(): Boolean {
        // We have no animations, so we consider ourselves faded in after we're shown
        return isShown
    }

    override fun wasFadedOut(): Boolean {
        // This becomes true only after the lifetime has been terminated.
        return !lifetime.isAlive
    }

    override fun isDisposed(): Boolean {
        return !lifetime.isAlive
    }

    override fun setTitle(title: String?) {
        settings.setTitle(title)
    }

    override fun dispose() {
        hideAndDispose(false)
    }

    /**
     * Both overloads only re-fire updateLayout; the tracker argument is ignored and the stored
     * context is not recalculated.
     */
    override fun revalidate() {
        balloonBeModel?.updateLayout?.fire(Unit)
    }

    override fun revalidate(tracker: PositionTracker<Balloon>) {
        balloonBeModel?.updateLayout?.fire(Unit)
    }

    fun setOnClickListener(onClickListener: ActionListener?) {
        myOnClickListener = onClickListener
    }
}
