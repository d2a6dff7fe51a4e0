use rpos_core::*;

#[test]
fn kit_price_is_its_items_less_the_discount() {
    let dir = std::env::temp_dir().join(format!("rpos-kits-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    // Breakfast Pack: 2 x coffee at 10.00 + bread at 60.00, less 5%.
    let (cost, price) = s.db(|c| item_kits::totals(c, 1)).unwrap();
    assert_eq!((cost, price), (5900, 7600));
}

#[test]
fn a_saved_kit_sells_at_the_register_as_its_items() {
    let dir = std::env::temp_dir().join(format!("rpos-kits-sell-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = std::sync::Arc::new(device::unlock(&d, 1, "test1234".into(), 1000).unwrap());
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, 104, "test1234".into(), 1000).unwrap();
    let owner = std::sync::Arc::new(device::unlock(&d, 104, "test1234".into(), 1000).unwrap());
    let kits = shop::open_item_kits(&owner).unwrap();
    let mut f = item_kits::form(&kits, Some(1)).unwrap().fields;
    let line = |item_id, seq: &str, q: &str| ItemKitLine {
        item_id,
        name: String::new(),
        kit_sequence: seq.into(),
        quantity: q.into(),
    };
    // Bread first, then three waters; the coffee line is dropped.
    f.items = vec![line(3, "1", "1"), line(2, "2", "3")];
    assert!(matches!(
        item_kits::save(&kits, Some(1), f).unwrap(),
        ItemKitSaved::Saved { .. }
    ));
    let sale = shop::open_register(&owner, "2026-03-05 10:00:00".into()).unwrap();
    let v = register::add_item(&sale, "KIT-001".into()).unwrap();
    let got: Vec<_> = v
        .lines
        .iter()
        .map(|l| (l.item_id, l.quantity.as_str()))
        .collect();
    assert_eq!(got, [(3, "1"), (2, "3")]);
}
