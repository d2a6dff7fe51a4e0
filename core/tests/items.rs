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
