package com.jetbrains.rd.ide.model

import com.jetbrains.rd.framework.Protocol
import com.jetbrains.rd.framework.impl.RdCall
import com.jetbrains.rd.util.reactive.Property

/** The client's JetBrains Account: its sign-in data and the account calls the host makes through the client. */
class JbaInfoModel {
  /**
   * Null until the sign-in data is set.
   */
  val jbaAuthData = Property<JbaAuthData?>(null)
  val getServiceConfiguration = RdCall<Unit, JbaServiceConfigurationModel>()
  val performLogin = RdCall<LoginParams, LoginResultModel>()
  val getAvailableLicenses = RdCall<GetLicensesParams, LicenseListResultModel>()
  val issueTrialLicense = RdCall<IssueTrialLicenseParams, LicenseListResultModel>()
  /**
   * Takes the same parameters as getAvailableLicenses, not IssueTrialLicenseParams.
   */
  val issueTrialLicenseDryRun = RdCall<GetLicensesParams, LicenseListResultModel>()
  val recordAgreementAcceptance = RdCall<RecordAgreementAcceptanceParams, AgreementAcceptanceResultModel>()
}

// Kept beside the class: a file jbaInfoModel.kt would clash with this one on case-insensitive file systems.
val Protocol.jbaInfoModel: JbaInfoModel get() = getOrCreateExtension(JbaInfoModel::class) { JbaInfoModel() }
