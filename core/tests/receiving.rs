use rpos_core::*;
use std::sync::Arc;

const NOW: &str = "2026-03-05 10:00:00";

/// The test shop's receiving, signed in as `person` (112 = purchaser, 1 = cashier, 3 = manager).
fn receiving(tag: &str, person: i64, branches: bool) -> ReceivingSession {
    let dir = std::env::temp_dir().join(format!("rpos-recv-{tag}-{}", std::process::id()));
    let _ = std::fs::remove_dir_all(&dir);
    std::fs::create_dir_all(&dir).unwrap();
    let file = dir.join("shop.sqlite").to_string_lossy().into_owned();
    let d = device::create(file.clone(), 1, "test1234".into(), 1000).unwrap();
    let s = device::unlock(&d, 1, "test1234".into(), 1000).unwrap();
    shop::load_test_shop(&s).unwrap();
    if branches {
        let c = rusqlite::Connection::open(&file).unwrap();
        c.execute(
            "INSERT INTO branches (location_id, name) VALUES (2, 'Warehouse')",
            [],
        )
        .unwrap();
    }
    shop::allow_offline(&s, person, "test1234".into(), 1000).unwrap();
    let s = Arc::new(device::unlock(&d, person, "test1234".into(), 1000).unwrap());
    shop::open_receiving(&s, NOW.into()).unwrap()
}

fn stock(s: &ReceivingSession, item: i64, at: i64) -> String {
    let c = rusqlite::Connection::open(&s.shop.file).unwrap();
    let v: i64 = c
        .query_row(
            "SELECT thousandths FROM stock WHERE item_id = ?1 AND location_id = ?2",
            [item, at],
            |r| r.get(0),
        )
        .unwrap_or(0);
    money::format_quantity(v, 3).unwrap()
}

fn edit(packs: &str, cost: &str) -> ReceivingLineEdit {
    ReceivingLineEdit {
        cost: Some(cost.into()),
        srp: None,
        packs: Some(packs.into()),
        discount: None,
        discount_kind: None,
        pack_size: None,
        description: None,
        serial_number: None,
        expiry: None,
    }
}

fn finish_form(v: &str, tendered: &str) -> ReceivingFinish {
    ReceivingFinish {
        cart_version: v.into(),
        comment: Some("Weekly delivery".into()),
        reference: Some("DR-1".into()),
        print_after_sale: Some(false),
        payment_type: Some("Cash".into()),
        amount_tendered: Some(tendered.into()),
    }
}

#[test]
fn receiving_needs_the_receivings_grant() {
    let s = receiving("grant", 1, false);
    assert!(matches!(
        receiving::page(&s),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn a_finished_receiving_raises_stock_saves_the_cost_and_gives_a_slip() {
    let s = receiving("recv", 112, false);
    receiving::add_item(&s, "4800361381123".into()).unwrap(); // water, cost 12.00, 48 in stock
    receiving::select_supplier(&s, 302).unwrap();
    let v = receiving::edit_line(&s, 1, edit("10", "13"), NOW.into()).unwrap();
    assert_eq!(v.total, "130.00");
    let sc = receiving::screen(&s, NOW.into()).unwrap();
    assert_eq!(sc.supplier.unwrap().name, "Visayas Drinks Co.");
    // A comment typed after the page was drawn does not make its cart stale.
    receiving::set_comment(&s, "Two boxes dented".into()).unwrap();
    let stale = receiving::finish(&s, finish_form("0", "200"), NOW.into()).unwrap();
    assert_eq!(stale.error.unwrap().key, "rpos_receivings_cart_changed");
    let v = receiving::finish(&s, finish_form(&sc.cart_version, "200"), NOW.into()).unwrap();
    let r = v.receipt.unwrap();
    assert!(v.lines.is_empty());
    assert_eq!(stock(&s, 2, 1), "58");
    let p = receiving::receipt(&s, r.receiving_id, NOW.into()).unwrap();
    assert_eq!(p.number, format!("RECV {}", r.receiving_id));
    assert_eq!(p.change.as_deref(), Some("₱70.00"));
    assert_eq!(p.reference, "DR-1");
    assert_eq!(
        p.barcode_modules,
        20 + 11 * (p.number.len() as i64 + 2) + 13
    );
    let saved = receiving::last_saved(&s).unwrap();
    assert!(saved[0].prices_changed && saved[0].cost == "₱13.00");
}

#[test]
fn a_return_takes_stock_out_and_a_requisition_moves_it() {
    let s = receiving("moves", 112, true);
    receiving::change_mode(&s, ReceivingMode::Return, 0, 0).unwrap();
    receiving::add_item(&s, "4800024550019".into()).unwrap(); // bread, 15 in stock
    receiving::complete(&s, "Cash".into(), "".into(), NOW.into()).unwrap();
    assert_eq!(stock(&s, 3, 1), "14");
    receiving::change_mode(&s, ReceivingMode::Requisition, 1, 2).unwrap();
    receiving::add_item(&s, "4800024550019".into()).unwrap();
    receiving::edit_line(&s, 2, edit("4", "45"), NOW.into()).unwrap();
    receiving::complete_requisition(&s, NOW.into()).unwrap();
    assert_eq!(
        (stock(&s, 3, 1), stock(&s, 3, 2)),
        ("10".into(), "4".into())
    );
}

#[test]
fn only_an_approver_approves_a_draft_into_a_receiving() {
    let s = receiving("draft-clerk", 112, false);
    assert_eq!(
        receiving::drafts(&s, "".into(), NOW.into())
            .unwrap()
            .rows
            .len(),
        1
    );
    assert!(matches!(
        receiving::approve_draft(&s, 1, NOW.into()),
        Err(PosException::NoPermission { .. })
    ));
    let m = receiving("draft-manager", 3, false);
    let d = receiving::approve_draft(&m, 1, NOW.into()).unwrap();
    assert!(d.done && d.receiving_id > 0);
    assert_eq!(stock(&m, 2, 1), "72");
    assert!(!receiving::approve_draft(&m, 1, NOW.into()).unwrap().done);
    assert_eq!(
        receiving::draft(&m, 1).unwrap().receivings,
        vec![d.receiving_id]
    );
}
