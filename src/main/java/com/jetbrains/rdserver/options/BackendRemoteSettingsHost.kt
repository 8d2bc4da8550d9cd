/*
 * Runs the backend half of a settings dialog shown on a remote client. It publishes one
 * RemoteSettingsSession per project key in the protocol model, and each configurable the client
 * opens has its Swing component built locally and transferred to the client. bind listens for
 * plugin load and unload and triggers the first refresh. requestRefresh merges requests onto the
 * EDT, where the session is either replaced or watched until the client lets it go. Client signals
 * then drive apply, reset, modification checks and cancel, while getComponent, disposeComponents
 * and the apply path share one map of built components.
 */
package com.jetbrains.rdserver.options

import com.intellij.CommonBundle
import com.intellij.codeWithMe.ClientId
import com.intellij.codeWithMe.ClientId.Companion.withExplicitClientId
import com.intellij.ide.DataManager
import com.intellij.ide.plugins.DynamicPluginListener
import com.intellij.ide.plugins.IdeaPluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.EDT
import com.intellij.openapi.client.ClientAppSession
import com.intellij.openapi.diagnostic.logger
import com.intellij.openapi.options.Configurable
import com.intellij.openapi.options.ConfigurableGroup
import com.intellij.openapi.options.ConfigurationException
import com.intellij.openapi.options.UnnamedConfigurable
import com.intellij.openapi.options.ex.ConfigurableCardPanel
import com.intellij.openapi.options.ex.Settings
import com.intellij.openapi.options.newEditor.SettingsTreeView
import com.intellij.openapi.project.Project
import com.intellij.openapi.rd.createNestedDisposable
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.util.Key
import com.intellij.openapi.util.text.HtmlBuilder
import com.intellij.openapi.util.text.HtmlChunk
import com.jetbrains.codeWithMe.model.BeControlConfigurableComponentContent
import com.jetbrains.codeWithMe.model.ConfigurableComponent
import com.jetbrains.codeWithMe.model.ConfigurableModel
import com.jetbrains.codeWithMe.model.EmptyConfigurableComponentContent
import com.jetbrains.codeWithMe.model.RemoteSettingsModel
import com.jetbrains.codeWithMe.model.RemoteSettingsSession
import com.jetbrains.codeWithMe.model.RemoteSettingsSessionKey
import com.jetbrains.codeWithMe.model.TopComponentControllerModel
import com.jetbrains.codeWithMe.model.TopComponentModel
import com.jetbrains.codeWithMe.model.remoteSettingsModel
import com.jetbrains.rd.platform.rdProjectId
import com.jetbrains.rd.ui.bedsl.dsl.label
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rd.util.reactive.viewNotNull
import com.jetbrains.rdserver.SplitBackendBundle
import com.jetbrains.rdserver.core.protocol
import com.jetbrains.rdserver.lux.util.createDirectTransferComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.resolvedPromise
import java.awt.Component
import java.util.IdentityHashMap
import java.util.concurrent.atomic.AtomicBoolean
import javax.swing.JComponent
import javax.swing.JDialog
import javax.swing.JPanel
import javax.swing.SwingUtilities

/**
 * Backend side of the remote settings dialog: keeps a [RemoteSettingsSession] in the protocol model
 * and serves the UI components of the configurables to the client.
 */
class BackendRemoteSettingsHost(
  private val lifetime: Lifetime,
  private val project: Project?,
  private val session: ClientAppSession,
) {

  companion object {
    /**
     * Gate read by most entry points. When false, bind exits at once, queued refreshes do nothing
     * and getComponent only returns cached components. The companion init sets it to true.
     */
    private var checkEnabled: Boolean = false

    /**
     * 256-entry table indexed by the low byte of an encoded entry's first character. decodeEntry
     * subtracts the value it finds here from both starting key bytes.
     */
    private val STRING_SHIFTS = intArrayOf(
      112, 145, 114, 137, 125, 76, 210, 211, 192, 62, 55, 251, 189, 186, 209, 13,
      78, 69, 5, 7, 135, 172, 132, 160, 215, 38, 197, 48, 50, 67, 4, 26,
      27, 44, 202, 9, 2, 66, 161, 32, 30, 94, 74, 101, 25, 176, 3, 204,
      61, 182, 175, 173, 252, 35, 250, 79, 70, 191, 119, 162, 88, 123, 80, 240,
      89, 113, 174, 83, 92, 130, 95, 54, 244, 231, 39, 129, 105, 140, 57, 245,
      21, 184, 10, 167, 86, 249, 20, 40, 213, 222, 115, 103, 108, 246, 225, 124,
      84, 226, 220, 165, 34, 24, 190, 72, 16, 242, 121, 142, 144, 12, 93, 253,
      37, 75, 109, 18, 131, 28, 71, 217, 46, 68, 22, 116, 120, 229, 33, 23,
      206, 8, 235, 177, 219, 73, 110, 151, 157, 111, 254, 91, 156, 41, 216, 104,
      228, 201, 98, 207, 146, 164, 133, 179, 230, 127, 87, 168, 77, 65, 52, 200,
      195, 171, 64, 19, 248, 205, 196, 63, 194, 47, 223, 17, 60, 166, 134, 82,
      214, 96, 118, 58, 199, 136, 42, 208, 170, 15, 193, 59, 212, 117, 255, 102,
      152, 106, 234, 49, 233, 97, 0, 107, 148, 155, 56, 90, 141, 14, 31, 147,
      187, 224, 11, 139, 185, 163, 99, 237, 100, 203, 6, 126, 239, 181, 53, 221,
      169, 51, 81, 128, 36, 1, 159, 43, 45, 122, 232, 241, 150, 238, 138, 198,
      188, 158, 247, 154, 29, 153, 85, 178, 218, 236, 180, 149, 227, 143, 183, 243,
    )

    /**
     * Plays the same role as STRING_SHIFTS, but only decodeSessionString reads it.
     */
    private val SESSION_STRING_SHIFTS = intArrayOf(
      34, 135, 217, 52, 232, 93, 74, 128, 191, 114, 99, 177, 156, 170, 199, 109,
      69, 136, 167, 47, 77, 216, 169, 105, 36, 76, 158, 254, 239, 203, 233, 229,
      247, 87, 54, 197, 137, 134, 139, 40, 181, 94, 204, 18, 225, 195, 238, 56,
      222, 75, 15, 235, 212, 73, 143, 148, 213, 214, 41, 202, 124, 45, 29, 126,
      104, 90, 85, 226, 24, 117, 186, 6, 253, 132, 220, 16, 21, 155, 55, 57,
      35, 153, 185, 250, 152, 189, 231, 176, 50, 48, 215, 157, 28, 83, 255, 249,
      140, 5, 58, 164, 10, 120, 49, 64, 101, 17, 183, 106, 211, 46, 166, 9,
      237, 178, 3, 146, 193, 187, 97, 224, 210, 26, 198, 221, 130, 209, 100, 0,
      131, 145, 113, 110, 218, 190, 108, 25, 151, 175, 59, 206, 121, 242, 133, 80,
      71, 22, 251, 61, 23, 39, 252, 102, 205, 65, 230, 201, 141, 234, 38, 227,
      53, 123, 122, 62, 86, 159, 207, 78, 243, 81, 194, 2, 118, 13, 63, 89,
      44, 160, 208, 72, 43, 127, 142, 244, 51, 98, 240, 180, 42, 165, 111, 30,
      67, 33, 103, 7, 82, 168, 173, 219, 116, 162, 11, 150, 223, 192, 107, 1,
      129, 138, 171, 174, 144, 248, 182, 31, 20, 112, 92, 147, 125, 228, 188, 84,
      196, 246, 115, 4, 37, 32, 179, 172, 119, 184, 161, 200, 68, 60, 236, 149,
      241, 91, 8, 70, 27, 14, 79, 12, 19, 88, 66, 96, 163, 95, 245, 154,
    )

    // Packed string table, each entry is decoded on first use
    private val encodedStrings = arrayOfNulls<String>(29)
    /**
     * Per-slot cache of decoded text. A null slot means decodeString has not produced that entry
     * yet.
     */
    private val decodedStrings = arrayOfNulls<String>(29)

    /**
     * Filled on first access rather than in init, so these two entries are unpacked only when
     * decodeSessionString first needs them.
     */
    private val sessionEncodedStrings: Array<String?> by lazy {
      val strings = arrayOfNulls<String>(2)
      unpackStrings("", 29, 23, intArrayOf(7, 117, 35, 38, 95, 60, 27), strings, 0)
      strings
    }
    private val sessionDecodedStrings = arrayOfNulls<String>(2)

    /**
     * Runs before the properties declared below it, so encodedStrings is filled before
     * SETTINGS_HOST_WINDOW_KEY calls decodeString. The second unpack starts at the index the first
     * one returned, so both batches land in consecutive slots.
     */
    init {
      setCheckEnabled(true)
      val next = unpackStrings("", 8, 2, intArrayOf(22, 35, 104, 110, 11, 96, 118), encodedStrings, 0)
      unpackStrings("", 11, 3, intArrayOf(22, 35, 104, 110, 11, 96, 118), encodedStrings, next)
    }

    /**
     * Client property set on the root pane of a JDialog that holds a transferred configurable
     * component.
     */
    val SETTINGS_HOST_WINDOW_KEY: Key<Boolean> =
      Key.create<Boolean>(decodeString(1264170150 + 23873, 1264170150 + 39200, 136200738679909L.toInt()))

    private val LOG = logger<BackendRemoteSettingsHost>()

    /**
     * Called with true from the companion init. Passing false makes bind, queued refreshes and
     * component creation exit early.
     */
    @JvmStatic
    fun setCheckEnabled(value: Boolean) {
      checkEnabled = value
    }

    @JvmStatic
    fun getCheckEnabled(): Boolean {
      return checkEnabled
    }

    @JvmStatic
    fun isCheckDisabled(): Boolean {
      return !getCheckEnabled()
    }

    private fun decodeString(index: Int, seed: Int, key: Int): String {
      // Index and key are combined by XOR and masked to 16 bits to pick the slot. The slot must
      // fall inside the 29-entry arrays, or the array access throws.
      val slot = (index xor key xor 0xffffbd98.toInt()) and 0xffff
      // Decodes each slot at most once and caches the result. The XOR of seed and key is the value
      // that decodeEntry splits into its two starting key bytes.
      return decodedStrings[slot]
             ?: decodeEntry(encodedStrings[slot]!!, STRING_SHIFTS, seed xor key).also { decodedStrings[slot] = it }
    }

    private fun decodeSessionString(index: Int, seed: Int, key: Int): String {
      // Same slot selection as decodeString, with its own mask, over the two-entry session arrays.
      val slot = (index xor key xor 0x50e7) and 0xffff
      return sessionDecodedStrings[slot]
             ?: decodeEntry(sessionEncodedStrings[slot]!!, SESSION_STRING_SHIFTS, seed xor key).also { sessionDecodedStrings[slot] = it }
    }
  }

  /**
   * Identifies this host's session in remoteSettingsSessions. A null project gives a key with a
   * null project id.
   */
  private val key = RemoteSettingsSessionKey(project?.rdProjectId)

  /**
   * True while a refresh is queued but not yet started, so further requests join it instead of
   * queueing another.
   */
  private val isRefreshRequested = AtomicBoolean(false)

  /**
   * Identity-keyed, so each configurable instance maps to its own component whatever its equals
   * does.
   */
  private val initializedConfigurables = IdentityHashMap<Configurable, JComponent>()

  /**
   * Read from the session's protocol on each access instead of being cached.
   */
  private val model: RemoteSettingsModel
    get() = session.protocol.remoteSettingsModel

  /**
   * With createIfNeeded false, only a cached component is returned, so callers can ask without
   * forcing UI creation. A newly created component stays cached until disposeComponents clears the
   * map.
   */
  private fun getComponent(configurable: Configurable, createIfNeeded: Boolean): JComponent? {
    val existingComponent = initializedConfigurables[configurable]

    if (!checkEnabled) return existingComponent

    return if (existingComponent != null || !createIfNeeded) {
      existingComponent
    } else {
      ConfigurableCardPanel.createConfigurableComponent(configurable).also {
        initializedConfigurables[configurable] = it
      }
    }
  }

  /**
   * The host window is closed, and we don't need UI components anymore.
   */
  private fun disposeComponents() {
    // Each configurable releases its own UI resources first; the components themselves leave the
    // map only afterwards.
    for (configurable in initializedConfigurables.keys) {
      configurable.disposeUIResources()
      if (!checkEnabled) return
    }

    // After clearing, the next getComponent builds fresh components for the next apply or cancel
    // cycle.
    initializedConfigurables.clear()
  }

  /**
   * The returned job runs in the host lifetime's scope, so it is cancelled when that lifetime
   * ends.
   */
  fun bind(): Job =
    lifetime.coroutineScope.launch {
      if (isCheckDisabled()) return@launch

      // Clears the merge flag on the EDT before the first refresh, so the requestRefresh call at
      // the end is not swallowed.
      withContext(Dispatchers.EDT) { isRefreshRequested.set(false) }

      // The bus connection is tied to a nested disposable of the host lifetime, so the plugin
      // listeners stop when the host goes away.
      ApplicationManager.getApplication().messageBus.connect(lifetime.createNestedDisposable()).apply {
        subscribe(DynamicPluginListener.TOPIC, object : DynamicPluginListener {
          // Loading or unloading a plugin can change the set of configurables, so the session is
          // rebuilt.
          override fun pluginLoaded(pluginDescriptor: IdeaPluginDescriptor) {
            requestRefresh()
          }

          override fun pluginUnloaded(pluginDescriptor: IdeaPluginDescriptor, isUpdate: Boolean) {
            requestRefresh()
          }
        })
      }
      requestRefresh()
    }

  /**
   * Schedules a refresh of the remote settings session on the EDT.
   * A session that can be disposed is recreated; otherwise it is marked as planned to dispose
   * and refreshed again once it can be disposed.
   */
  fun requestRefresh() {
    if (!isCheckDisabled()) {
      // Only the first caller since the last refresh started sets the flag; later callers return
      // until the EDT task resets it. With checks disabled every call launches a task, which then
      // exits at the checkEnabled test.
      if (!isRefreshRequested.compareAndSet(false, true)) {
        return
      }
    }
    lifetime.coroutineScope.launch(Dispatchers.EDT) {
      // Reset before refreshing, so a request made during the refresh queues another one.
      isRefreshRequested.set(false)
      if (!checkEnabled) return@launch
      refreshRemoteSettingsModel()
    }
  }

  private suspend fun refreshRemoteSettingsModel() {
    val stringKey = 15895088692674L.toInt()
    // There are four cases. No session yet, or a session the client allows to dispose, is replaced
    // with a new one. A live, unmarked session is flagged plannedToDispose and watched. A session
    // already flagged is left alone, because its watcher will request the refresh.
    val remoteSessions = model.remoteSettingsSessions
    val existingSession = remoteSessions[key]
    if (existingSession == null) {
      LOG.trace(decodeString(585227550 + 58171, -585227550 - 43415, stringKey))
      model.remoteSettingsSessions[key] = createNewSession()
    } else if (existingSession.canBeDisposed.value) {
      LOG.trace(decodeString(585227550 + 58176, 585227550 + 43105, stringKey))
      model.remoteSettingsSessions[key] = createNewSession()
    } else if (!existingSession.plannedToDispose.value) {
      LOG.trace(decodeString(585227550 + 58177, -585227550 - 50208, stringKey))
      existingSession.plannedToDispose.set(true)
      // When canBeDisposed turns true, requestRefresh runs again and takes the second branch,
      // replacing the session. This subscription lasts as long as the host lifetime, not the old
      // session.
      existingSession.canBeDisposed.advise(lifetime) {
        val lambdaKey = 65414738799505L.toInt()
        LOG.trace(decodeString(1908117060 - 14378, -1908117060 + 12284, lambdaKey) + it)
        if (it) {
          LOG.trace(decodeString(1908117060 - 14375, 1908117060 - 9900, lambdaKey))
          requestRefresh()
        }
      }
    } else {
      LOG.trace(decodeString(585227550 + 58174, 585227550 + 60141, stringKey))
    }
  }

  /**
   * Creates a session with necessary signals.
   */
  private suspend fun createNewSession(): RemoteSettingsSession {
    // Configurables are collected off the EDT, on the default dispatcher.
    return withContext(Dispatchers.Default) {
      // A client that is not the controller gets a session with no configurables and no groups,
      // and none of the signals below are wired for it.
      if (!session.isController) {
        return@withContext RemoteSettingsSession(emptyList(), emptyList())
      }
      val configurablesStorage = BackendConfigurablesStorage(project)
      val remoteSettingsSession = RemoteSettingsSession(configurablesStorage.configurablesInfos, configurablesStorage.groupInfos)
      // Every configurable the client touches is recorded here, and only these are checked for
      // modification on apply.
      val probablyChangedConfigurables = mutableSetOf<UnnamedConfigurable>()
      // A single group exposing every stored configurable whose id resolves; ids with no
      // configurable are skipped.
      val group = object : ConfigurableGroup {
        override fun getDisplayName(): String = CommonBundle.settingsTitle()

        override fun getConfigurables(): Array<Configurable> =
          configurablesStorage.configurablesInfos.mapNotNull { configurablesStorage.getConfigurable(it.id) }.toTypedArray()
      }
      val groups = listOf(group)
      val mySettings = object : Settings(groups) {
        // Selection requests resolve at once without changing anything.
        override fun selectImpl(configurable: Configurable?): Promise<in Any> {
          return resolvedPromise<Any?>()
        }

        override fun getConfigurableWithInitializedUiComponent(configurableId: String,
                                                               initializeUiComponentIfNotYet: Boolean): Configurable? {
          val configurable = find(configurableId) ?: return null
          // Configurables reached through Settings by id also join the apply set, and their
          // component is built if the caller asks for it.
          probablyChangedConfigurables.add(configurable)
          getComponent(configurable, initializeUiComponentIfNotYet)
          return configurable
        }
      }
      val dataContextPanel = JPanel()
      // The panel serves Settings.KEY only while the lifetime is alive and is removed when it
      // ends. Transferred components use this panel as their data context, so a lookup of Settings
      // from them finds mySettings.
      lifetime.bracketIfAlive({
                                DataManager.registerDataProvider(dataContextPanel) {
                                  if (Settings.KEY.`is`(it)) mySettings else null
                                }
                              }, {
                                DataManager.removeDataProvider(dataContextPanel)
                              })
      // On apply, the modified configurables are applied, then the set is emptied and every built
      // component is disposed, so the next opening starts fresh.
      remoteSettingsSession.apply.advise(lifetime) {
        applyChangesIfNeed(probablyChangedConfigurables)
        probablyChangedConfigurables.clear()
        disposeComponents()
      }
      // Cancel drops the recorded configurables without applying them.
      remoteSettingsSession.cancel.advise(lifetime) {
        probablyChangedConfigurables.clear()
        disposeComponents()
      }
      val spotlightsManager = BackendSpotlightsManager(project,
                                                       listOf(group),
                                                       remoteSettingsSession, lifetime,
                                                       lifetime.coroutineScope)

      // Each configurable model the client adds is handled under its own lifetime, which ends when
      // that entry is removed.
      remoteSettingsSession.configurablesModels.view(lifetime) { configurableModelLifetime, configurableId: String, configurableModel ->
        val configurable = configurablesStorage.getConfigurable(configurableId)
        if (configurable == null) {
          showConfigurableNotFoundError(configurableId, configurableModel, configurableModelLifetime)
        } else {
          probablyChangedConfigurables.add(configurable)
          initConfigurableModel(configurableModel, configurable, configurableModelLifetime, spotlightsManager, dataContextPanel)
        }
      }
      // Traced once the session and all its signal handlers are wired.
      LOG.trace(decodeSessionString(-1074511860 - 9705, -1074511860 - 4072, 59982438746820L.toInt()))
      remoteSettingsSession
    }
  }

  private fun initConfigurableModel(
    configurableModel: ConfigurableModel,
    configurable: Configurable,
    configurableModelLifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextPanel: JComponent,
  ) {
    // The component is built eagerly under the local client id, so configurable code runs as the
    // host and not as the remote client.
    val component = withExplicitClientId(ClientId.localId) {
      getComponent(configurable, true)
    }
    // A ConfigurationException from this apply is logged and shown in a dialog. Other exceptions
    // are not caught here.
    configurableModel.apply.advise(configurableModelLifetime) {
      try {
        withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
    }
    configurableModel.reset.advise(configurableModelLifetime) {
      withExplicitClientId(ClientId.localId) {
        configurable.reset()
      }
    }
    // The client requests the check, and the answer goes back through the isModified property.
    configurableModel.checkIsModified.advise(configurableModelLifetime) {
      val isModified = withExplicitClientId(ClientId.localId) {
        configurable.isModified()
      }
      configurableModel.isModified.set(isModified)
    }
    // Each non-null content model from the client receives the transferred component, under a
    // lifetime that ends when that model is replaced.
    configurableModel.contentComponent.viewNotNull(configurableModelLifetime) { lifetime, contentComponentModel ->
      createComponent(contentComponentModel, configurable, component, lifetime, spotlightsManager, dataContextPanel)

    }
    // Only configurables that provide a top component get a top area.
    configurable.asTopComponentProvider()?.let { topComponentProvider ->
      configurableModel.topComponentModel.viewNotNull(configurableModelLifetime) { lifetime, topComponentModel ->
        createComponent(topComponentModel, topComponentProvider, lifetime)
      }
    }

  }

  private fun showConfigurableNotFoundError(configurableId: String, configurableModel: ConfigurableModel, lifetime: Lifetime) {
    val msg = SplitBackendBundle.message(decodeString(1500882570 - 47344, -1500882570 + 50639, 16083151704074L.toInt()),
                                         configurableId)
    LOG.error(msg)
    // The error label is set on every non-null content model the client installs for this id.
    configurableModel.contentComponent.advise(lifetime) { contentComponentModel ->
      contentComponentModel?.content?.set(BeControlConfigurableComponentContent(label(msg)))
    }
  }

  private fun createComponent(
    contentComponentModel: ConfigurableComponent,
    configurable: Configurable,
    configurableComponent: JComponent?,
    lifetime: Lifetime,
    spotlightsManager: BackendSpotlightsManager,
    dataContextPanel: JComponent,
  ) {
    // A configurable with no component sends an empty-content marker instead of a control.
    if (configurableComponent === null) {
      contentComponentModel.content.set(EmptyConfigurableComponentContent())
      return
    }
    spotlightsManager.installSpotlightPainter(configurableComponent, configurable, lifetime)
    val rdComponent = createDirectTransferComponent(lifetime,
                                                    session,
                                                    configurableComponent,
                                                    dataContextComponent = dataContextPanel
    )
    // A window ancestor exists only if the component is already inside a window, and only a
    // JDialog root pane is tagged.
    val window = SwingUtilities.getWindowAncestor(configurableComponent)
    val windowRootPane = (window as? JDialog)?.rootPane
    windowRootPane?.putClientProperty(SETTINGS_HOST_WINDOW_KEY, true)
    contentComponentModel.content.set(BeControlConfigurableComponentContent(rdComponent))
  }

  private fun createComponent(
    topComponentModel: TopComponentModel,
    topComponentProvider: Configurable.TopComponentProvider,
    lifetime: Lifetime,
  ) {
    // The controller model is published first, so setters called while getCenterComponent runs
    // update a model the client already has.
    val model = TopComponentControllerModel()
    topComponentModel.topComponentControllerModel.set(model)

    val componentController = object : Configurable.TopComponentController {
      override fun setLeftComponent(component: Component?) {
        // Each new left component is transferred to the client; null clears it.
        model.leftComponent.set(component?.let { createDirectTransferComponent(lifetime, session, it) })
      }

      override fun showProject(hasProject: Boolean) {
        model.showProject.set(hasProject)
      }

      override fun showProgress(start: Boolean) {
        model.showProgress.set(start)
      }
    }
    // The provider builds its center component around the controller, and the result is
    // transferred as the top component.
    val centerComponent = topComponentProvider.getCenterComponent(componentController)

    val topComponent = createDirectTransferComponent(lifetime, session, centerComponent)

    topComponentModel.topComponent.set(topComponent)
  }

  /**
   * Applies the configurables that report modifications and logs how long
   * checking and applying took.
   */
  private fun applyChangesIfNeed(probablyChangedConfigurables: MutableSet<UnnamedConfigurable>) {
    val stringKey = 137456008150515L.toInt()
    val start = System.currentTimeMillis()
    var modifiedCheckErrors = 0
    var errors = 0
    val wasModified = mutableListOf<UnnamedConfigurable>()

    // The first pass calls isModified on every recorded configurable. A throw counts as a check
    // error and is treated as unmodified.
    for (configurable in probablyChangedConfigurables) {
      val wasModifiedItem = try {
        withExplicitClientId(ClientId.localId) { configurable.isModified }
      }
      catch (t: Throwable) {
        modifiedCheckErrors++
        LOG.error(t)
        false
      }
      if (wasModifiedItem) wasModified.add(configurable)
    }
    val afterCollect = System.currentTimeMillis()
    val collectDiff = afterCollect - start

    // The second pass applies only modified configurables. A ConfigurationException shows a dialog
    // but is not counted in errors; any other throwable is counted.
    for (configurable in wasModified) {
      try {
        withExplicitClientId(ClientId.localId) {
          configurable.apply()
        }
      }
      catch (e: ConfigurationException) {
        LOG.warn(e)
        showOnApplyExceptionMessage(e, configurable)
      }
      catch (t: Throwable) {
        errors++
        LOG.error(t)
        continue
      }
    }
    val afterApply = System.currentTimeMillis()
    // This is the time between the end of collecting and the end of applying. For example, start
    // 0, afterCollect 150 and afterApply 400 give collectDiff 150 and applyDiff 250.
    val applyDiff = afterApply - start - collectDiff
    val message = decodeString(125171850 + 2007, -125171850 - 31634, stringKey) + collectDiff +
                  decodeString(125171850 + 2006, 125171850 + 27225, stringKey) + applyDiff +
                  decodeString(125171850 + 2013, 125171850 + 24008, stringKey) + probablyChangedConfigurables.size +
                  decodeString(125171850 + 2012, -125171850 - 32256, stringKey) + wasModified.size +
                  decodeString(125171850 + 2011, 125171850 + 10388, stringKey) + modifiedCheckErrors +
                  decodeString(125171850 + 2010, -125171850 - 12820, stringKey) + errors
    // Slow collecting (over 100 ms) or applying (over 1000 ms) is logged as a warning; otherwise
    // the message is only traced. The example above warns because 150 > 100.
    if (collectDiff > 100 || applyDiff > 1000) {
      LOG.warn(decodeString(125171850 + 2033, 125171850 + 20144, stringKey) + message)
    }
    else {
      LOG.trace(message)
    }
  }

  private fun showOnApplyExceptionMessage(e: ConfigurationException, configurable: UnnamedConfigurable) {
    val stringKey = 9953773946072L.toInt()
    val messageHtml = HtmlBuilder()
    // A Configurable gets a header with its display name and a project from SettingsTreeView. A
    // plain UnnamedConfigurable gets a generic header and no project.
    val dialogProject =
      if (configurable is Configurable) {
        messageHtml.append(SplitBackendBundle.message(decodeString(1960282920 - 53719, -1960282920 + 42974, stringKey),
                                                      configurable.displayName)).br()
        SettingsTreeView.prepareProject(null, configurable)
      } else {
        messageHtml.append(SplitBackendBundle.message(decodeString(1960282920 - 53718, -1960282920 + 36072, stringKey))).br()
        null
      }
    // Falls back to the project of the first project session, or null if there is none.
    val contextProject = dialogProject ?: session.projectSessions.firstOrNull()?.project

    // The exception's HTML message follows the header, and the whole text is wrapped in an html
    // chunk for the dialog.
    messageHtml.append(e.messageHtml)
    Messages.showMessageDialog(
      contextProject,
      messageHtml.wrapWith(HtmlChunk.html()).toString(),
      e.title,
      Messages.getErrorIcon()
    )
  }
}

// Splits a packed string into length-prefixed entries and unmasks each of them
private fun unpackStrings(packed: String, firstLength: Int, mask: Int, keys: IntArray, into: Array<String?>, start: Int): Int {
  // Returns the index after the last slot written, so a following call can keep filling the same
  // array.
  var next = start
  var pos = 0
  var length = firstLength
  while (true) {
    val chars = packed.substring(pos, pos + length).toCharArray()
    for (j in chars.indices) {
      // Each char is XORed with mask xor keys[j % 7], so the key sequence repeats every seven
      // characters within an entry.
      chars[j] = (chars[j].code xor (mask xor keys[j % 7])).toChar()
    }
    into[next++] = String(chars).intern()
    pos += length
    // Stops once the position reaches or passes the end of the packed text.
    if (pos >= packed.length) return next
    // After the first entry, each length is the code of the single char before the entry, so an
    // entry holds at most 65535 chars.
    length = packed[pos].code
    pos++
  }
}

private fun decodeEntry(encoded: String, shifts: IntArray, mixed: Int): String {
  val chars = encoded.toCharArray()
  // The low byte of the first char selects a shift. That char is then decoded along with the rest.
  val shift = shifts[chars[0].code and 0xff]
  // Wrapped into 0..255. For example, a low byte of 10 with shift 20 gives -10, which becomes 246.
  var evenKey = (mixed and 0xff) - shift
  if (evenKey < 0) {
    evenKey += 256
  }
  // The second byte of mixed, minus the same shift and wrapped the same way, is the starting key
  // for odd positions.
  var oddKey = ((mixed and 0xffff) ushr 8) - shift
  if (oddKey < 0) {
    oddKey += 256
  }
  for (j in chars.indices) {
    // Even and odd positions each keep their own rolling key.
    if (j % 2 == 0) {
      chars[j] = (chars[j].code xor evenKey).toChar()
      // After a char is decoded, the key is rotated right by three bits within 8 bits and XORed
      // with that decoded char; for example, 0x81 rotates to 0x30. Each key therefore depends on
      // all earlier decoded chars of the same parity.
      evenKey = (((evenKey ushr 3) or (evenKey shl 5)) xor chars[j].code) and 0xff
    } else {
      chars[j] = (chars[j].code xor oddKey).toChar()
      oddKey = (((oddKey ushr 3) or (oddKey shl 5)) xor chars[j].code) and 0xff
    }
  }
  // Interned, so repeated decodes of equal text share one instance.
  return String(chars).intern()
}
