use rpos_core::*;
use std::sync::Arc;

/// The test shop, signed in as `person` (1 = cashier, 104 = owner).
fn test_shop(tag: &str, person: i64) -> Arc<Shop> {
    let dir = std::env::temp_dir().join(format!("rpos-{tag}-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, 104, "test1234".into(), 1000).unwrap();
    Arc::new(device::unlock(&d, person, "test1234".into(), 1000).unwrap())
}

fn fields(s: &ItemsSession, number: &str, name: &str) -> ItemFields {
    let mut f = items::form(s, None).unwrap().fields;
    f.item_number = Some(number.into());
    f.name = Some(name.into());
    f.category = Some("Snacks".into());
    f.cost_price = Some("5".into());
    f.unit_price = Some("8.50".into());
    f
}

#[test]
fn items_need_the_items_grant() {
    let s = shop::open_items(&test_shop("grant", 1)).unwrap();
    assert!(matches!(
        items::screen(&s, String::new()),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn item_save_checks_required_and_unique_number() {
    let s = shop::open_items(&test_shop("save", 104)).unwrap();
    let mut f = fields(&s, "4800016644290", "Chips");
    f.category = None;
    let ItemSaved::Refused { form, .. } = items::save(&s, None, f, false, String::new()).unwrap()
    else {
        panic!("saved")
    };
    let bad: Vec<_> = form.errors.iter().map(|e| e.field.as_str()).collect();
    assert_eq!(bad, ["category", "item_number"]);
    let saved = items::save(&s, None, fields(&s, "123", "Chips"), false, String::new()).unwrap();
    let ItemSaved::Saved { item_id, .. } = saved else {
        panic!("refused")
    };
    let q = ItemsQuery {
        search: "chips".into(),
        sort: String::new(),
        order: String::new(),
        limit: 0,
        offset: 0,
        location_id: None,
        filters: vec![],
        status: String::new(),
    };
    let l = items::list(&s, q, String::new()).unwrap();
    assert_eq!(l.rows[0].item_id, item_id);
    assert_eq!(
        (l.rows[0].price_text.as_str(), l.rows[0].tax_text.as_str()),
        ("₱8.50", "VAT 12%")
    );
}

#[test]
fn stock_reason_must_match_the_direction() {
    let s = shop::open_items(&test_shop("stock", 104)).unwrap();
    let change = |c: &str, r: &str| StockChange {
        location_id: Some(1),
        change: c.into(),
        reason: r.into(),
        note: String::new(),
    };
    let wrong = items::adjust_stock(
        &s,
        3,
        change("-2", "received"),
        "2026-02-01 10:00:00".into(),
    );
    assert!(matches!(wrong, Ok(StockAdjusted::Refused { .. })));
    let done = items::adjust_stock(&s, 3, change("-2", "damaged"), "2026-02-01 10:00:00".into());
    assert!(matches!(done, Ok(StockAdjusted::Saved { ref total_text, .. }) if total_text == "13"));
    let card = items::stock_card(&s, 3, None, 0, 0).unwrap();
    assert_eq!((card.total, card.days[0].moves[0].change), (2, -2000));
}

/// The test shop with its VAT-exempt list, for the owner and the clerk (105).
fn vat_shop(tag: &str) -> (ItemsSession, ItemsSession) {
    let s = test_shop(tag, 104);
    shop::load_test_vat_exempt(&s).unwrap();
    shop::allow_offline(&s, 105, "test1234".into(), 1000).unwrap();
    let d = device::open(shop::file(&s).unwrap()).unwrap();
    let clerk = device::unlock(&d, 105, "test1234".into(), 1000).unwrap();
    (
        shop::open_items(&s).unwrap(),
        shop::open_items(&Arc::new(clerk)).unwrap(),
    )
}

#[test]
fn a_listed_item_is_asked_made_exempt_with_a_lower_price_or_dismissed() {
    let (s, clerk) = vat_shop("vat");
    assert!(items::screen(&s, String::new()).unwrap().vat_exempt);
    let Ok(VatExemptShown::Shown { notice: Some(n) }) = items::vat_notice(&s, 5) else {
        panic!("no notice")
    };
    assert_eq!((n.mode.as_str(), n.level.as_str()), ("suggest", "generic"));
    let Ok(VatExemptShown::Shown { notice: Some(n) }) = items::vat_ask(&s, 3) else {
        panic!("no ask")
    };
    // ₱60.00 with 12% VAT inside: ₱6.43 of VAT, ₱53.57 without it.
    assert_eq!((n.mode.as_str(), n.inside, n.lower), ("ask", 643, 5357));
    let now = || "2026-02-01 10:00:00".to_string();
    let unchosen = items::make_vat_exempt(&s, 3, String::new(), now());
    assert!(
        matches!(unchosen, Ok(VatExemptMade::Choose { notice: Some(ref n) }) if n.error_key == "rpos_vat_exempt_choose")
    );
    let Ok(VatExemptMade::Made { form, .. }) = items::make_vat_exempt(&s, 3, "lower".into(), now())
    else {
        panic!("not made")
    };
    assert_eq!(form.fields.unit_price.as_deref(), Some("53.57"));
    assert_eq!(form.fields.tax_names, Some(vec![]));
    assert_eq!(form.vat_exempt.unwrap().mode, "exempted");
    let again = items::make_vat_exempt(&s, 3, "keep".into(), now());
    assert!(matches!(again, Ok(VatExemptMade::NotSuggestion { .. })));
    let dismissed = items::dismiss_vat_exempt(&s, 5, now()).unwrap();
    assert!(
        matches!(dismissed, VatExemptChanged::Changed { notice: Some(ref n), .. } if n.mode == "dismissed" && n.who == "Test Owner")
    );
    let back = items::restore_vat_exempt(&s, 5).unwrap();
    assert!(
        matches!(back, VatExemptChanged::Changed { notice: Some(ref n), .. } if n.mode == "suggest")
    );
    let refused = items::make_vat_exempt(&clerk, 5, "keep".into(), now());
    assert!(matches!(refused, Ok(VatExemptMade::Refused { .. })));
    let gone = items::vat_notice(&s, 999);
    assert!(matches!(
        gone,
        Ok(VatExemptShown::NotOffered { no_item: true })
    ));
}

#[test]
fn the_bulk_form_counts_matches_and_makes_all_of_them_exempt() {
    let (s, _) = vat_shop("vat-bulk");
    let VatExemptBulkShown::Shown { form } =
        items::vat_exempt_bulk_form(&s, vec![1, 3, 5]).unwrap()
    else {
        panic!("not shown")
    };
    let rows: Vec<_> = form.rows.iter().map(|r| r.item_id).collect();
    assert_eq!((rows, form.skipped, form.all_count), (vec![5, 3], 1, 3));
    assert_eq!(form.inside_total, 643 + 268);
    let now = "2026-02-01 10:00:00".to_string();
    let unchosen = items::make_vat_exempt_bulk(&s, vec![3], false, String::new(), now.clone());
    assert!(
        matches!(unchosen, Ok(VatExemptBulkMade::Refused { ref form }) if form.errors == ["rpos_vat_exempt_choose"])
    );
    let made = items::make_vat_exempt_bulk(&s, vec![3], true, "keep".into(), now).unwrap();
    assert!(matches!(made, VatExemptBulkMade::Made { ref item_ids, .. } if item_ids.len() == 3));
    let VatExemptBulkShown::Shown { form } = items::vat_exempt_bulk_form(&s, vec![3]).unwrap()
    else {
        panic!("not shown")
    };
    assert_eq!((form.rows.len(), form.all_count), (0, 0));
}

#[test]
fn a_loaded_vat_exempt_list_is_in_use_for_a_shop_without_its_own() {
    let s = shop::open_items(&test_shop("vat-list", 104)).unwrap();
    assert!(!funcs::load_vat_exempt_list("{\"version\": 2".into()).unwrap());
    let json = r#"{"version":2,"rmc":"RMC 9-2026","issued":"2026-03-01","entries":[
        {"section":"B","no":7,"generic":"Instant Coffee","strength":"","form":"","group_key":""}]}"#;
    assert!(funcs::load_vat_exempt_list(json.into()).unwrap());
    let info = funcs::vat_exempt_list_in_use().unwrap();
    assert_eq!((info.version, info.entries), (2, 1));
    let q = ItemsQuery {
        search: "coffee".into(),
        sort: String::new(),
        order: String::new(),
        limit: 0,
        offset: 0,
        location_id: None,
        filters: vec![],
        status: String::new(),
    };
    assert!(items::list(&s, q, String::new()).unwrap().rows[0].vat_suggest);
}

#[test]
fn a_new_item_keeps_its_attributes_and_names_its_next_steps() {
    let s = shop::open_items(&test_shop("attrs", 104)).unwrap();
    let mut f = fields(&s, "4800000000024", "Chips");
    f.attribute_links = Some(vec![AttributeLink {
        definition_id: 1,
        value: "Large".into(),
    }]);
    let ItemSaved::Saved { item_id, next, .. } =
        items::save(&s, None, f, false, String::new()).unwrap()
    else {
        panic!("refused")
    };
    let modules: Vec<_> = next.iter().map(|n| n.module_id.as_str()).collect();
    assert_eq!(modules, ["receivings", "item_kits"]);
    let attributes = items::form(&s, Some(item_id)).unwrap().attributes.unwrap();
    assert_eq!(attributes.fields[0].value, "Large");
    assert!(attributes.addable.iter().all(|a| a.value != "1"));
}
