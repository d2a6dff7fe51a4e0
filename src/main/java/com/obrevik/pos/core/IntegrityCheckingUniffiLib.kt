/*
 * Loads the native rpos_core library through JNA and binds it to the external functions declared
 * in the one object here. It then passes that object to two check functions, one for the contract
 * version and one for the checksums, which call the bound functions. Apart from the Int-returning
 * contract-version function, each entry takes no arguments and returns a 16-bit checksum for one
 * constructor, free function or method of the library. All of this runs once, inside the object's
 * initializer, on first access.
 */
package com.obrevik.pos.core

import com.sun.jna.Native

/**
 * Kotlin runs the init block once, on first access, under the JVM's class-initialization lock, so
 * threads that reach the object first at the same time wait rather than register twice. If any
 * step throws, that first access fails with ExceptionInInitializerError and every later access in
 * the same process fails with NoClassDefFoundError, with no retry. Because the object is internal,
 * it and its functions are visible only inside this module.
 */
internal object IntegrityCheckingUniffiLib {
    /**
     * The three steps must stay in this order. The checks call the external functions below, and
     * calling an external function before it is registered throws UnsatisfiedLinkError. Because
     * the checks run inside init, no other code can use the object unless they complete without
     * throwing.
     */
    init {
        // findLibraryName is given the component name and supplies the library name.
        // Native.register then binds each external function declared in this object by exact name,
        // so every Kotlin function name must equal a symbol the library exports. A rename on
        // either side breaks the binding for that entry.
        Native.register(IntegrityCheckingUniffiLib::class.java, findLibraryName(componentName = "rpos_core"))
        // The object passes itself so the check can call ffi_rpos_core_uniffi_contract_version.
        // This check runs before the checksum check, so a contract mismatch surfaces before any
        // checksum function is called.
        uniffiCheckContractApiVersion(this)
        // This check calls the checksum functions through this object, so they all have to be
        // bound first. In UniFFI, each returned value is a checksum of one exported item's
        // interface. A signature changed in the library without matching bindings therefore shows
        // up at startup, not as a wrong call later.
        uniffiCheckApiChecksums(this)
    }

    /**
     * Unlike the entries below, this returns a 32-bit Int and covers the binding contract as a
     * whole rather than a single item. The declared Int has to stay matched to the width of the
     * native return.
     */
    external fun ffi_rpos_core_uniffi_contract_version(
    ): Int

    /**
     * Each symbol is built from uniffi_rpos_core_checksum_, then the kind (constructor, func or
     * method), then the owning object for constructors and methods, then the member name. The four
     * constructor entries all belong to device. For example, a constructor named foo on device
     * would need the name uniffi_rpos_core_checksum_constructor_device_foo.
     */
    external fun uniffi_rpos_core_checksum_constructor_device_create(
    ): Short

    external fun uniffi_rpos_core_checksum_constructor_device_create_standalone(
    ): Short

    external fun uniffi_rpos_core_checksum_constructor_device_open(
    ): Short

    external fun uniffi_rpos_core_checksum_constructor_device_recover_standalone(
    ): Short

    /**
     * The 27 free-function entries have no owner segment, so the member name follows func_
     * directly, as in core_version here. Each checksum declaration keeps exactly this shape, Short
     * with no parameters, because JNA maps the declared Kotlin types directly onto the native
     * call.
     */
    external fun uniffi_rpos_core_checksum_func_core_version(
    ): Short

    external fun uniffi_rpos_core_checksum_func_default_money_style(
    ): Short

    external fun uniffi_rpos_core_checksum_func_device_is_set_up(
    ): Short

    external fun uniffi_rpos_core_checksum_func_format_money(
    ): Short

    external fun uniffi_rpos_core_checksum_func_format_quantity(
    ): Short

    external fun uniffi_rpos_core_checksum_func_free_password_check(
    ): Short

    external fun uniffi_rpos_core_checksum_func_free_start_check(
    ): Short

    external fun uniffi_rpos_core_checksum_func_free_tier_caps(
    ): Short

    external fun uniffi_rpos_core_checksum_func_home_news(
    ): Short

    external fun uniffi_rpos_core_checksum_func_home_news_fallback(
    ): Short

    external fun uniffi_rpos_core_checksum_func_load_vat_exempt_list(
    ): Short

    external fun uniffi_rpos_core_checksum_func_parse_amount(
    ): Short

    external fun uniffi_rpos_core_checksum_func_qr_code(
    ): Short

    external fun uniffi_rpos_core_checksum_func_special_id_label(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_code(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_pair_body(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_read_copy(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_read_pair(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_read_signin(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_schema(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_signin_body(
    ): Short

    external fun uniffi_rpos_core_checksum_func_sync_signing_text(
    ): Short

    external fun uniffi_rpos_core_checksum_func_test_shop_machine(
    ): Short

    external fun uniffi_rpos_core_checksum_func_to_decimal(
    ): Short

    external fun uniffi_rpos_core_checksum_func_training_offers(
    ): Short

    external fun uniffi_rpos_core_checksum_func_vat_exempt_list_in_use(
    ): Short

    external fun uniffi_rpos_core_checksum_func_web_pass_page(
    ): Short

    /**
     * From here to the end, the kind is method and the owning object's name comes before the
     * member name. activitylogsession has three entries, the fewest of any owner.
     */
    external fun uniffi_rpos_core_checksum_method_activitylogsession_export_csv(
    ): Short

    external fun uniffi_rpos_core_checksum_method_activitylogsession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_activitylogsession_screen(
    ): Short

    /**
     * Kotlin's Short is signed, so a checksum whose unsigned 16-bit value is above 32767 arrives
     * as a negative number. For example, 40000 reads as 40000 − 65536 = −25536. Any comparison
     * against these results has to use the same signed view, or such entries would not match.
     */
    external fun uniffi_rpos_core_checksum_method_attributessession_add_value(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_remove_value(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_restore(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_attributessession_screen(
    ): Short

    /**
     * The declarations run in byte order of their symbol names. That is why close_shift comes
     * before closing_form: '_' (0x5F) sorts below 'i' (0x69). Binding is by name, so the order has
     * no effect at runtime and only shows where a new entry belongs. cashupssession has 17
     * entries.
     */
    external fun uniffi_rpos_core_checksum_method_cashupssession_choose_branch(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_close_shift(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_closing_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_drawer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_drawer_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_drawer_void(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_open_shift(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_opening_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_restore(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_slip(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_today(
    ): Short

    external fun uniffi_rpos_core_checksum_method_cashupssession_typed(
    ): Short

    /**
     * When a method is removed from the library, its declaration here has to go too. Registration
     * works over every declared external, and a stale entry leaves a name the library no longer
     * exports.
     */
    external fun uniffi_rpos_core_checksum_method_customerssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_customerssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_customerssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_customerssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_customerssession_screen(
    ): Short

    /**
     * These six method entries and the four constructor entries at the top share the owner segment
     * device, so device has ten declarations in all.
     */
    external fun uniffi_rpos_core_checksum_method_device_file(
    ): Short

    external fun uniffi_rpos_core_checksum_method_device_people(
    ): Short

    external fun uniffi_rpos_core_checksum_method_device_recovery_offered(
    ): Short

    external fun uniffi_rpos_core_checksum_method_device_sign_in_online(
    ): Short

    external fun uniffi_rpos_core_checksum_method_device_take_recovery_code(
    ): Short

    external fun uniffi_rpos_core_checksum_method_device_unlock(
    ): Short

    /**
     * devicessession sorts after device because the separator '_' (0x5F) is lower than 's' (0x73).
     * The two are separate owner segments even though one name begins with the other.
     * devicessession has seven entries.
     */
    external fun uniffi_rpos_core_checksum_method_devicessession_code_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_list_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_read_code(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_read_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_read_unpair(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_devicessession_unpair_request(
    ): Short

    /**
     * employeessession has 14 entries. Each call crosses into native code without any input.
     * Whatever the checksum check calls is paid for once, during the first access to the object.
     */
    external fun uniffi_rpos_core_checksum_method_employeessession_add_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_check(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_delete_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_edit_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_jobs_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_read_add(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_read_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_read_edit(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_read_jobs(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_employeessession_screen(
    ): Short

    /**
     * expensecategoriessession comes before expensessession because the two names first differ at
     * 'c' against 's'. It has five entries.
     */
    external fun uniffi_rpos_core_checksum_method_expensecategoriessession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensecategoriessession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensecategoriessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensecategoriessession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensecategoriessession_screen(
    ): Short

    /**
     * expensessession has seven entries, ending with suggest_suppliers. A member name can contain
     * several underscore-separated parts, so only the fixed prefix plus the owner segment shows
     * where the member name starts.
     */
    external fun uniffi_rpos_core_checksum_method_expensessession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_restore(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_expensessession_suggest_suppliers(
    ): Short

    /**
     * giftcardssession has six entries. The declared return type decides how many bits JNA reads
     * from the native result. Widening it to Int would take in bits that a 16-bit native return
     * does not define.
     */
    external fun uniffi_rpos_core_checksum_method_giftcardssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_giftcardssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_giftcardssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_giftcardssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_giftcardssession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_giftcardssession_suggest_customers(
    ): Short

    /**
     * homesession has five entries. The object keeps no copy of any result, so each call asks the
     * library again.
     */
    external fun uniffi_rpos_core_checksum_method_homesession_acknowledge_notice(
    ): Short

    external fun uniffi_rpos_core_checksum_method_homesession_hide(
    ): Short

    external fun uniffi_rpos_core_checksum_method_homesession_notice_board(
    ): Short

    external fun uniffi_rpos_core_checksum_method_homesession_panel(
    ): Short

    external fun uniffi_rpos_core_checksum_method_homesession_screen(
    ): Short

    /**
     * itemkitssession has seven entries and sorts before itemssession because 'k' is lower than
     * 's'.
     */
    external fun uniffi_rpos_core_checksum_method_itemkitssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_suggest_items(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemkitssession_suggest_kit_items(
    ): Short

    /**
     * itemssession has 20 entries. make_vat_exempt comes before make_vat_exempt_bulk because a
     * name sorts before any longer name that begins with it.
     */
    external fun uniffi_rpos_core_checksum_method_itemssession_adjust_stock(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_attribute_fields(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_bulk_edit(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_bulk_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_dismiss_vat_exempt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_make_vat_exempt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_make_vat_exempt_bulk(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_restore(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_restore_vat_exempt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_stock_after(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_stock_card(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_stock_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_vat_ask(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_vat_exempt_bulk_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_itemssession_vat_notice(
    ): Short

    /**
     * noticessession has five entries. Within this object, the only code that uses these
     * declarations is the init block, which hands the whole object to the two checks.
     */
    external fun uniffi_rpos_core_checksum_method_noticessession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_noticessession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_noticessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_noticessession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_noticessession_screen(
    ): Short

    /**
     * phonessession has five entries. Library symbol lookup is case-sensitive, so the
     * all-lower-case owner and member segments must keep exactly that case in Kotlin.
     */
    external fun uniffi_rpos_core_checksum_method_phonessession_action_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_phonessession_list_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_phonessession_read_action(
    ): Short

    external fun uniffi_rpos_core_checksum_method_phonessession_read_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_phonessession_screen(
    ): Short

    /**
     * readingssession has five entries. Byte order puts close_z first and z_reading last.
     */
    external fun uniffi_rpos_core_checksum_method_readingssession_close_z(
    ): Short

    external fun uniffi_rpos_core_checksum_method_readingssession_x_print(
    ): Short

    external fun uniffi_rpos_core_checksum_method_readingssession_x_reading(
    ): Short

    external fun uniffi_rpos_core_checksum_method_readingssession_z_print(
    ): Short

    external fun uniffi_rpos_core_checksum_method_readingssession_z_reading(
    ): Short

    /**
     * receivingsession has 28 entries, from add_item through set_reference. add_item comes before
     * add_item_id by the prefix rule seen in itemssession.
     */
    external fun uniffi_rpos_core_checksum_method_receivingsession_add_item(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_add_item_id(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_approve_draft(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_cancel(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_change_mode(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_complete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_complete_requisition(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_delete_line(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_draft(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_drafts(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_edit_line(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_finish(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_last_saved(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_page(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_receipt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_recovery(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_reject_draft(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_remove_supplier(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_reprint(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_search_items(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_search_suppliers(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_select_supplier(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_set_comment(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_set_locations(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_set_mode(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_set_print_after_sale(
    ): Short

    external fun uniffi_rpos_core_checksum_method_receivingsession_set_reference(
    ): Short

    /**
     * refersession has five entries. Its member names are used as they appear, with nothing added
     * to or taken out of the symbol.
     */
    external fun uniffi_rpos_core_checksum_method_refersession_check_gcash(
    ): Short

    external fun uniffi_rpos_core_checksum_method_refersession_gcash_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_refersession_page_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_refersession_read_gcash(
    ): Short

    external fun uniffi_rpos_core_checksum_method_refersession_read_page(
    ): Short

    /**
     * registersession has 36 entries, more than any owner except shop. set_price_work_orders comes
     * before set_print_after_sale because the names first differ at 'c' against 'n'.
     */
    external fun uniffi_rpos_core_checksum_method_registersession_add_item(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_add_payment(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_buyer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_cancel(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_complete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_delete_line(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_delete_payment(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_delete_sale(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_discard_suspended_sale(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_edit_line(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_open_cash(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_page(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_receipt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_recovery(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_remove_customer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_reprint(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_sales_row(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_search_customers(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_search_gift_cards(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_search_items(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_select_customer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_buyer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_comment(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_invoice_number(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_mode(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_mode_and_branch(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_payment_type(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_price_work_orders(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_print_after_sale(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_set_stock_location(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_suspend(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_suspended_sales(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_tiles(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_tiles_held(
    ): Short

    external fun uniffi_rpos_core_checksum_method_registersession_unsuspend(
    ): Short

    /**
     * reportssession has four entries.
     */
    external fun uniffi_rpos_core_checksum_method_reportssession_lines(
    ): Short

    external fun uniffi_rpos_core_checksum_method_reportssession_open(
    ): Short

    external fun uniffi_rpos_core_checksum_method_reportssession_rows(
    ): Short

    external fun uniffi_rpos_core_checksum_method_reportssession_screen(
    ): Short

    /**
     * settingssession has 15 entries, from archive_location through wallet_fees.
     */
    external fun uniffi_rpos_core_checksum_method_settingssession_archive_location(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_archive_wallet(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_machine_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_remove_machine(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_restore_location(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_save_machine(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_save_rows(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_save_spot(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_save_wallet_fees(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_set_switch(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_spot_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_tab(
    ): Short

    external fun uniffi_rpos_core_checksum_method_settingssession_wallet_fees(
    ): Short

    /**
     * shop is the largest owner, with 59 entries. Twenty-four of them, from open_activity_log
     * through open_training, form one run of open_ names.
     */
    external fun uniffi_rpos_core_checksum_method_shop_allow_offline(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_attributes_shown(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_bir_machine_id(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_device(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_edition(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_edits_modules(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_file(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_free_export(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_has_module(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_info(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_limits(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_load_test_machine(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_load_test_shop(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_load_test_vat_exempt(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_may_open_activity_log(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_menu(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_office_tiles(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_activity_log(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_attributes(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_cashups(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_customers(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_devices(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_employees(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_expense_categories(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_expenses(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_giftcards(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_home(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_item_kits(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_items(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_notices(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_phones(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_readings(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_receiving(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_refer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_register(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_reports(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_settings(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_suppliers(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_taxes(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_timesheet(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_open_training(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_person_id(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_read_web_pass(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_register_view_choice(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sale_location(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_set_device(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_set_register_view(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_set_test_receipt_template(
    ): Short

    /**
     * Ten sync_ entries follow in a row, from sync_has_unlock_key through sync_status, before the
     * last shop entry, web_pass_request.
     */
    external fun uniffi_rpos_core_checksum_method_shop_sync_has_unlock_key(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_import_copy(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_person_header(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_pull_answer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_pull_query(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_push_answer(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_push_batch(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_set_person_token(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_set_unlock_key(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_sync_status(
    ): Short

    external fun uniffi_rpos_core_checksum_method_shop_web_pass_request(
    ): Short

    /**
     * supplierssession has five entries.
     */
    external fun uniffi_rpos_core_checksum_method_supplierssession_delete(
    ): Short

    external fun uniffi_rpos_core_checksum_method_supplierssession_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_supplierssession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_supplierssession_save(
    ): Short

    external fun uniffi_rpos_core_checksum_method_supplierssession_screen(
    ): Short

    /**
     * taxessession has 11 entries. save_categories, save_codes, save_jurisdictions and save_rate
     * follow one another by byte order.
     */
    external fun uniffi_rpos_core_checksum_method_taxessession_categories(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_codes(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_delete_rates(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_jurisdictions(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_rate_form(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_save_categories(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_save_codes(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_save_jurisdictions(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_save_rate(
    ): Short

    external fun uniffi_rpos_core_checksum_method_taxessession_screen(
    ): Short

    /**
     * timesheetsession has seven entries.
     */
    external fun uniffi_rpos_core_checksum_method_timesheetsession_add_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_list_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_read_add(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_read_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_read_void(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_screen(
    ): Short

    external fun uniffi_rpos_core_checksum_method_timesheetsession_void_request(
    ): Short

    /**
     * trainingsession closes the list with seven entries. The object declares 333 checksum
     * functions in all (4 constructor, 27 free-function and 302 method entries), plus the
     * contract-version function, for 334 external declarations.
     */
    external fun uniffi_rpos_core_checksum_method_trainingsession_ask_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_cancel_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_list_request(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_read_ask(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_read_cancel(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_read_list(
    ): Short

    external fun uniffi_rpos_core_checksum_method_trainingsession_screen(
    ): Short

}
