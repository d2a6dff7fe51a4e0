package com.obrevik.pos.core

// The library's top-level functions. Each lowers its arguments, calls the native function and
// lifts the result; a failure reported by the library is thrown as PosException (MoneyException
// for parseAmount).

/** Whether a device file exists at [file] and holds a set-up shop. */
@Throws(PosException::class)
public fun `deviceIsSetUp`(`file`: kotlin.String): kotlin.Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_device_is_set_up(
                FfiConverterString.lower(`file`),
                _status,
            )
        }
    )
}

/** An amount in minor units (centavos) as money text in [style]. */
@Throws(PosException::class)
public fun `formatMoney`(`centavos`: kotlin.Long, `style`: MoneyStyle): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_format_money(
                FfiConverterLong.lower(`centavos`),
                FfiConverterTypeMoneyStyle.lower(`style`),
                _status,
            )
        }
    )
}

/** Typed amount text as an integer with [scale] decimals, e.g. "12.5" at scale 2 is 1250. */
@Throws(MoneyException::class)
public fun `parseAmount`(`text`: kotlin.String, `scale`: kotlin.UByte): kotlin.Long {
    return FfiConverterLong.lift(
        uniffiRustCallWithError(MoneyException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_parse_amount(
                FfiConverterString.lower(`text`),
                FfiConverterUByte.lower(`scale`),
                _status,
            )
        }
    )
}

/** An integer with [scale] decimals as plain decimal text, e.g. 1250 at scale 2 is "12.50". */
@Throws(PosException::class)
public fun `toDecimal`(`value`: kotlin.Long, `scale`: kotlin.UByte): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_to_decimal(
                FfiConverterLong.lower(`value`),
                FfiConverterUByte.lower(`scale`),
                _status,
            )
        }
    )
}

/** A quantity in thousandths as text with at most [decimals] decimals. */
@Throws(PosException::class)
public fun `formatQuantity`(`thousandths`: kotlin.Long, `decimals`: kotlin.UByte): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_format_quantity(
                FfiConverterLong.lower(`thousandths`),
                FfiConverterUByte.lower(`decimals`),
                _status,
            )
        }
    )
}

/** The money style used before a shop is open. */
@Throws(PosException::class)
public fun `defaultMoneyStyle`(): MoneyStyle {
    return FfiConverterTypeMoneyStyle.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_default_money_style(
                _status,
            )
        }
    )
}

/** This library's version. */
@Throws(PosException::class)
public fun `coreVersion`(): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_core_version(
                _status,
            )
        }
    )
}

/** The label of a special discount ID type code. */
@Throws(PosException::class)
public fun `specialIdLabel`(`code`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_special_id_label(
                FfiConverterString.lower(`code`),
                _status,
            )
        }
    )
}

/** [text] encoded as a QR symbol. */
@Throws(PosException::class)
public fun `qrCode`(`text`: kotlin.String): QrMatrix {
    return FfiConverterTypeQrMatrix.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_qr_code(
                FfiConverterString.lower(`text`),
                _status,
            )
        }
    )
}

/** Problems with the free shop's start form; empty when it can be created. */
@Throws(PosException::class)
public fun `freeStartCheck`(`shopName`: kotlin.String, `owner`: StandaloneOwner, `password`: kotlin.String, `repeatPassword`: kotlin.String, `branchName`: kotlin.String, `language`: kotlin.String): List<FieldError> {
    return FfiConverterSequenceTypeFieldError.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_free_start_check(
                FfiConverterString.lower(`shopName`),
                FfiConverterTypeStandaloneOwner.lower(`owner`),
                FfiConverterString.lower(`password`),
                FfiConverterString.lower(`repeatPassword`),
                FfiConverterString.lower(`branchName`),
                FfiConverterString.lower(`language`),
                _status,
            )
        }
    )
}

/** Problems with a new password and its repeat; empty when it is fine. */
@Throws(PosException::class)
public fun `freePasswordCheck`(`password`: kotlin.String, `repeatPassword`: kotlin.String): List<FieldError> {
    return FfiConverterSequenceTypeFieldError.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_free_password_check(
                FfiConverterString.lower(`password`),
                FfiConverterString.lower(`repeatPassword`),
                _status,
            )
        }
    )
}

/** The limits of the free tier. */
@Throws(PosException::class)
public fun `freeTierCaps`(): FreeCaps {
    return FfiConverterTypeFreeCaps.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_free_tier_caps(
                _status,
            )
        }
    )
}

/** At most [limit] posts parsed from a news [feed]; empty when it holds none. */
@Throws(PosException::class)
public fun `homeNews`(`feed`: kotlin.String, `limit`: kotlin.UInt): List<NewsPost> {
    return FfiConverterSequenceTypeNewsPost.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_home_news(
                FfiConverterString.lower(`feed`),
                FfiConverterUInt.lower(`limit`),
                _status,
            )
        }
    )
}

/** The post shown when no news can be read. */
@Throws(PosException::class)
public fun `homeNewsFallback`(): NewsPost {
    return FfiConverterTypeNewsPost.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_home_news_fallback(
                _status,
            )
        }
    )
}

/** The training and referral offers the home page shows, from the saved training [files]. */
@Throws(PosException::class)
public fun `trainingOffers`(`files`: List<TrainingFile>): HomeOffers {
    return FfiConverterTypeHomeOffers.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_training_offers(
                FfiConverterSequenceTypeTrainingFile.lower(`files`),
                _status,
            )
        }
    )
}

/** Load a VAT-exempt list from its JSON; false when the text is not one. */
@Throws(PosException::class)
public fun `loadVatExemptList`(`json`: kotlin.String): kotlin.Boolean {
    return FfiConverterBoolean.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_load_vat_exempt_list(
                FfiConverterString.lower(`json`),
                _status,
            )
        }
    )
}

/** The VAT-exempt list now in use. */
@Throws(PosException::class)
public fun `vatExemptListInUse`(): VatExemptListInfo {
    return FfiConverterTypeVatExemptListInfo.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_vat_exempt_list_in_use(
                _status,
            )
        }
    )
}

/** The BIR machine the test shop runs as. */
@Throws(PosException::class)
public fun `testShopMachine`(): BirMachine {
    return FfiConverterTypeBirMachine.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_test_shop_machine(
                _status,
            )
        }
    )
}

/** The web pass page for a dashboard [page]; null when the page has none. */
@Throws(PosException::class)
public fun `webPassPage`(`page`: kotlin.String): kotlin.String? {
    return FfiConverterOptionalString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_web_pass_page(
                FfiConverterString.lower(`page`),
                _status,
            )
        }
    )
}

/** The pairing code in [typed], normalized; null when it is not one. */
@Throws(PosException::class)
public fun `syncCode`(`typed`: kotlin.String): kotlin.String? {
    return FfiConverterOptionalString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_code(
                FfiConverterString.lower(`typed`),
                _status,
            )
        }
    )
}

/** The JSON body of a pairing request. */
@Throws(PosException::class)
public fun `syncPairBody`(`code`: kotlin.String, `publicKey`: kotlin.ByteArray, `keyStore`: kotlin.String, `name`: kotlin.String, `platform`: kotlin.String, `appVersion`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_pair_body(
                FfiConverterString.lower(`code`),
                FfiConverterByteArray.lower(`publicKey`),
                FfiConverterString.lower(`keyStore`),
                FfiConverterString.lower(`name`),
                FfiConverterString.lower(`platform`),
                FfiConverterString.lower(`appVersion`),
                _status,
            )
        }
    )
}

/** Read the office's answer to a copy request. */
@Throws(PosException::class)
public fun `syncReadCopy`(`status`: kotlin.UShort, `body`: kotlin.String): CopyManifest {
    return FfiConverterTypeCopyManifest.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_read_copy(
                FfiConverterUShort.lower(`status`),
                FfiConverterString.lower(`body`),
                _status,
            )
        }
    )
}

/** Read the office's answer to a pairing request. */
@Throws(PosException::class)
public fun `syncReadPair`(`status`: kotlin.UShort, `body`: kotlin.String): Paired {
    return FfiConverterTypePaired.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_read_pair(
                FfiConverterUShort.lower(`status`),
                FfiConverterString.lower(`body`),
                _status,
            )
        }
    )
}

/** Read the office's answer to an online sign-in. */
@Throws(PosException::class)
public fun `syncReadSignin`(`status`: kotlin.UShort, `body`: kotlin.String): SignedInOnline {
    return FfiConverterTypeSignedInOnline.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_read_signin(
                FfiConverterUShort.lower(`status`),
                FfiConverterString.lower(`body`),
                _status,
            )
        }
    )
}

/** The schema version of the device file. */
@Throws(PosException::class)
public fun `syncSchema`(): kotlin.Long {
    return FfiConverterLong.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_schema(
                _status,
            )
        }
    )
}

/** The JSON body of an online sign-in. */
@Throws(PosException::class)
public fun `syncSigninBody`(`username`: kotlin.String, `password`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_signin_body(
                FfiConverterString.lower(`username`),
                FfiConverterString.lower(`password`),
                _status,
            )
        }
    )
}

/** The text a device signs for one request to the office. */
@Throws(PosException::class)
public fun `syncSigningText`(`method`: kotlin.String, `uri`: kotlin.String, `time`: kotlin.Long, `body`: kotlin.ByteArray, `person`: kotlin.String): kotlin.String {
    return FfiConverterString.lift(
        uniffiRustCallWithError(PosException) { _status ->
            UniffiLib.uniffi_rpos_core_fn_func_sync_signing_text(
                FfiConverterString.lower(`method`),
                FfiConverterString.lower(`uri`),
                FfiConverterLong.lower(`time`),
                FfiConverterByteArray.lower(`body`),
                FfiConverterString.lower(`person`),
                _status,
            )
        }
    )
}
