use rpos_core::*;
use std::sync::Arc;

const NOW: &str = "2026-03-05 10:00:00";

/// The test shop's register, signed in as `person` (1 = cashier, 105 = clerk).
fn register(tag: &str, person: i64) -> RegisterSession {
    let dir = std::env::temp_dir().join(format!("rpos-reg-{tag}-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file, 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    shop::allow_offline(&s, person, "test1234".into(), 1000).unwrap();
    let s = Arc::new(device::unlock(&d, person, "test1234".into(), 1000).unwrap());
    shop::open_register(&s, NOW.into()).unwrap()
}

fn in_stock(s: &RegisterSession, item: i64) -> String {
    let v = register::page(s).unwrap();
    v.lines
        .iter()
        .find(|l| l.item_id == item)
        .unwrap()
        .in_stock
        .clone()
}

#[test]
fn the_register_needs_the_sales_grant() {
    let s = register("grant", 105);
    assert!(matches!(
        register::page(&s),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn a_paid_sale_completes_takes_stock_and_gives_change() {
    let s = register("cash", 1);
    register::add_item(&s, "4800361381123".into()).unwrap(); // water, 20.00, 48 in stock
    let v = register::edit_line(
        &s,
        1,
        LineEdit {
            price: None,
            quantity: Some("3".into()),
            discount: None,
            discount_kind: None,
            description: None,
            serial_number: None,
            location: None,
            discounted_total: None,
        },
    )
    .unwrap();
    assert_eq!(v.totals.total, "60.00");
    assert!(!v.complete_offered);
    assert!(matches!(
        register::complete(&s, NOW.into()).unwrap(),
        CompleteResult::Refused { .. }
    ));
    let v = register::add_payment(&s, "Cash".into(), "100".into()).unwrap();
    assert_eq!(v.totals.change, "40.00");
    assert!(v.complete_offered);
    let CompleteResult::Saved { document } = register::complete(&s, NOW.into()).unwrap() else {
        panic!("not saved")
    };
    assert!(register::page(&s).unwrap().lines.is_empty());
    assert_eq!(document.totals.change, "40.00");
    register::add_item(&s, "2".into()).unwrap();
    assert_eq!(in_stock(&s, 2), "45");
    assert!(
        register::receipt(&s, document.sale_id, NOW.into())
            .unwrap()
            .blocks
            .len()
            > 5
    );
}

#[test]
fn vat_is_included_and_a_percent_discount_comes_off_the_line() {
    let s = register("tax", 1);
    register::add_item(&s, "Cooking Oil 1L".into()).unwrap(); // 119.00 with 12% VAT
    let mut e = LineEdit {
        price: None,
        quantity: None,
        discount: Some("10".into()),
        discount_kind: None,
        description: None,
        serial_number: None,
        location: None,
        discounted_total: None,
    };
    let v = register::edit_line(&s, 1, e.clone()).unwrap();
    assert_eq!(v.totals.total, "107.10");
    assert_eq!(v.taxes[0].amount, "11.48");
    e.discount = Some("200".into());
    assert!(register::edit_line(&s, 1, e).is_err());
}

#[test]
fn a_held_sale_comes_back_whole() {
    let s = register("hold", 1);
    let before = register::suspended_sales(&s).unwrap().sales.len(); // the seed holds one
    register::add_item(&s, "5".into()).unwrap();
    register::add_item(&s, "5".into()).unwrap();
    assert!(register::suspend(&s, NOW.into()).unwrap().lines.is_empty());
    let held = register::suspended_sales(&s).unwrap().sales;
    assert_eq!(held.len(), before + 1);
    let tiles = register::tiles_held(&s).unwrap();
    assert_eq!(tiles.iter().find(|t| t.item_id == 5).unwrap().held, "2");
    let v = register::unsuspend(&s, held[before].sale_id).unwrap();
    assert_eq!(v.lines[0].quantity, "2");
    register::discard_suspended_sale(&s, NOW.into()).unwrap();
    assert_eq!(register::suspended_sales(&s).unwrap().sales.len(), before);
}

#[test]
fn a_gift_card_pays_at_most_what_is_due_and_is_spent() {
    let s = register("gift", 1);
    register::add_item(&s, "4800888100012".into()).unwrap(); // eggs 102.00; card 1000000002 holds 100.00
    let v = register::add_payment(&s, "Gift Card".into(), "1000000002".into()).unwrap();
    assert_eq!(v.totals.amount_due, "2.00");
    register::add_payment(&s, "Cash".into(), "2".into()).unwrap();
    let CompleteResult::Saved { document } = register::complete(&s, NOW.into()).unwrap() else {
        panic!("not saved")
    };
    assert_eq!(document.giftcard_left.as_deref(), Some("0.00"));
}

#[test]
fn a_senior_pays_no_vat_less_20_percent_and_must_show_an_id() {
    let s = register("senior", 1);
    let c = db::open(&s.shop.file).unwrap();
    // As the customer form saves SC: its 20% as the customer's discount too. Water is not covered.
    c.execute_batch(
        "UPDATE customers SET discount_code = 'SC', discount = 2000 WHERE person_id = 203;
         UPDATE items SET cover_own = 1, cover_marks = '' WHERE item_number = '4800361381123';",
    )
    .unwrap();
    shop::load_test_vat_exempt(&s.shop).unwrap();
    register::add_item(&s, "4800010050015".into()).unwrap(); // cooking oil 119.00 with 12% VAT
    register::add_item(&s, "4800361381123".into()).unwrap(); // water 20.00, at its full price
    let v = register::select_customer(&s, 203).unwrap();
    assert_eq!(v.totals.total, "105.00"); // 119 / 1.12 = 106.25, less 20%, and 20.00
    assert!(v.taxes.len() == 1 && v.vat_exempt);
    register::add_payment(&s, "Cash".into(), "105".into()).unwrap();
    let CompleteResult::Refused { page } = register::complete(&s, NOW.into()).unwrap() else {
        panic!("saved without an ID")
    };
    assert_eq!(page.error.unwrap().key, "rpos_sales_buyer_id_required");
    let id = Some("SC-0001".to_string());
    let b = BuyerFields {
        id_number: id,
        name: None,
        tin: None,
        child_name: None,
        child_birth_date: None,
    };
    register::set_buyer(&s, b).unwrap();
    assert!(matches!(
        register::complete(&s, NOW.into()).unwrap(),
        CompleteResult::Saved { .. }
    ));
}

#[test]
fn a_free_shop_sells_no_more_than_its_monthly_cap() {
    let s = register("free", 1);
    let c = db::open(&s.shop.file).unwrap();
    db::set(&c, "meta", "edition", "free").unwrap();
    c.execute(
        "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < ?1)
         INSERT INTO sales (sale_time, employee_id, location_id, mode, cart) SELECT ?2, 1, 1, 'Sale', '{}' FROM n",
        rusqlite::params![free::CAPS.sales_per_month, NOW],
    )
    .unwrap();
    register::add_item(&s, "2".into()).unwrap();
    register::add_payment(&s, "Cash".into(), "1000".into()).unwrap();
    let Err(PosException::Forbidden { key }) = register::complete(&s, NOW.into()) else {
        panic!("sold past the cap")
    };
    assert_eq!(key, "free_limit_sales_reached");
    assert_eq!(register::page(&s).unwrap().lines.len(), 1);
}

#[test]
fn the_drawer_opens_with_a_typed_amount_and_its_card_goes() {
    let s = register("drawer", 1);
    let screen = register::screen(&s, NOW.into()).unwrap();
    // Cash in and out waits for the shift's drawer to be open.
    assert!(!screen.can_drawer);
    let card = screen.cash_card.unwrap();
    assert_eq!((card.shift, card.default_text.as_str()), (1, "2130.00"));
    assert_eq!(card.last_receipt, Some(3));
    for (typed, key) in [
        ("", "rpos_cashups_amount_required"),
        ("-5", "cashups_amount_number"),
    ] {
        let OpenCashResult::NotOpened { error } =
            register::open_cash(&s, typed.into(), NOW.into()).unwrap()
        else {
            panic!("opened with {typed:?}")
        };
        assert_eq!(error.key, key);
    }
    let opened = register::open_cash(&s, "1000".into(), NOW.into()).unwrap();
    assert!(matches!(
        opened,
        OpenCashResult::Opened { shift: Some(_), .. }
    ));
    let screen = register::screen(&s, NOW.into()).unwrap();
    assert!(screen.cash_card.is_none() && screen.can_drawer);
}

#[test]
fn the_register_layout_is_kept_per_person() {
    let s = register("view", 1);
    assert_eq!(
        register::screen(&s, NOW.into()).unwrap().layout,
        RegisterLayout::List
    );
    assert!(
        shop::set_register_view(&s.shop, "tiles".into())
            .unwrap()
            .saved
    );
    assert_eq!(
        register::screen(&s, NOW.into()).unwrap().layout,
        RegisterLayout::Tiles
    );
    // The second cashier on the same device keeps the shop's layout.
    shop::allow_offline(&s.shop, 2, "test1234".into(), 1000).unwrap();
    let d = device::open(s.shop.file.clone()).unwrap();
    let p2 = Arc::new(device::unlock(&d, 2, "test1234".into(), 1000).unwrap());
    let other = shop::open_register(&p2, NOW.into()).unwrap();
    assert_eq!(
        register::screen(&other, NOW.into()).unwrap().layout,
        RegisterLayout::List
    );
}
