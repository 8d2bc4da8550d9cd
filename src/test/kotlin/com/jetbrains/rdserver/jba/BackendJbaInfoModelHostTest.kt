/*
 * Checks that the host's account service passes license and login calls to the client's model and
 * turns the replies into JBAccountInfoService types. It also checks that sign-in data set by the
 * client appears in the host's userData and idToken.
 */
package com.jetbrains.rdserver.jba

import com.intellij.codeWithMe.ClientId
import com.intellij.openapi.client.ClientType
import com.intellij.ui.JBAccountInfoService
import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.ide.model.JbaAuthData
import com.jetbrains.rd.ide.model.JbaUserModel
import com.jetbrains.rd.ide.model.LicenseListResultModel
import com.jetbrains.rd.ide.model.LicenseModel
import com.jetbrains.rd.ide.model.LoginModeModel
import com.jetbrains.rd.ide.model.LoginResultModel
import com.jetbrains.rd.ide.model.jbaInfoModel
import com.jetbrains.rd.util.lifetime.Lifetime
import com.jetbrains.rdserver.core.RemoteAppSessionImpl
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class BackendJbaInfoModelHostTest {
  @Test
  fun `account calls are answered by the client and its sign-in data shows on the host`() = runBlocking {
    val session = RemoteAppSessionImpl(ClientId("c1"), ClientType.CONTROLLER, "client", Protocol("client", Lifetime.Eternal), Lifetime.Eternal)
    val client = session.protocol.jbaInfoModel
    val user = JbaUserModel("u1", "jdoe", "jdoe@example.com", "J. Doe")
    // The handler copies the requested product code into the license, so "IU" coming back proves
    // the argument was passed through.
    client.getAvailableLicenses.set { LicenseListResultModel(listOf(LicenseModel("L-1", it.productCode)), null) }
    // Returns the user only for WEB mode with provider "github", so a non-null user proves both
    // arguments reached the client.
    client.performLogin.set { LoginResultModel(user.takeIf { _ -> it.loginMode == LoginModeModel.WEB && it.authProviderId == "github" }, null) }

    val host = BackendJbaInfoModelHost.getInstance(session)
    val data = JBAccountInfoService.JBAData("u1", "jdoe", "jdoe@example.com", "J. Doe")
    assertEquals(JBAccountInfoService.LicenseListResult(listOf(JBAccountInfoService.JbaLicense("L-1", "IU")), null), host.getAvailableLicenses("IU"))
    assertEquals(JBAccountInfoService.LoginResult(data, null), host.performLogin(JBAccountInfoService.LoginMode.WEB, "github"))

    // Set on the client side. The host must show the mapped user and the token without any call.
    client.jbaAuthData.value = JbaAuthData(user, "token-1")
    assertEquals(data, host.userData.value)
    assertEquals("token-1", host.idToken.value)
  }
}
