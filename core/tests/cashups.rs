mod crm;
use rpos_core::*;

fn counted(amount: &str) -> ClosingFields {
    ClosingFields {
        closed_amount_cash: amount.into(),
        denominations: vec![],
        gcash_counted: "".into(),
        remark: "".into(),
    }
}

#[test]
fn cashup_rules() {
    let s = shop::open_cashups(&crm::shop("cu", 1)).unwrap();
    let at = |t: &str| format!("2026-01-06 {t}");
    // The seeded morning shift closed even: float 2,000 + cash sale 80 + 50 in = 2,130.
    let t = cashups::today(&s, at("13:00:00")).unwrap();
    assert_eq!(t.shifts[0].state, "closed");
    assert_eq!(t.shifts[0].verdict.as_ref().unwrap().state, "even");
    assert!(!t.buttons[0].closing && t.buttons[0].shift == 2);
    let OpenShiftResult::Refused { form } =
        cashups::open_shift(&s, "abc".into(), at("13:00:00")).unwrap()
    else {
        panic!("opened on a bad amount")
    };
    assert_eq!(form.errors[0].field, "open_amount_cash");
    let OpenShiftResult::Opened { cashup_id, .. } =
        cashups::open_shift(&s, "1000".into(), at("13:00:00")).unwrap()
    else {
        panic!("refused")
    };
    // A second shift cannot open while one is open.
    assert_eq!(
        cashups::opening_form(&s, at("13:05:00")).unwrap().blocked,
        Some(2)
    );
    // Drawer: 100 out for a pickup; a bad amount is refused on its field.
    let DrawerResult::Shown { form, .. } = cashups::drawer_save(
        &s,
        DrawerMoveFields {
            direction: "out".into(),
            amount: "0".into(),
            reason: "pickup".into(),
            note: "".into(),
        },
        at("13:10:00"),
    )
    .unwrap() else {
        panic!()
    };
    assert_eq!(form.errors[0].field, "amount");
    cashups::drawer_save(
        &s,
        DrawerMoveFields {
            direction: "out".into(),
            amount: "100".into(),
            reason: "pickup".into(),
            note: "".into(),
        },
        at("13:10:00"),
    )
    .unwrap();
    // Expected 1,000 - 100 = 900; counting 890 is short by 10.
    let f = cashups::closing_form(&s, cashup_id, Some(counted("890")), at("14:00:00")).unwrap();
    assert_eq!(f.figures.expected_text, "₱900.00");
    assert_eq!(
        (f.state.as_str(), f.figures.verdict.amount_text.as_str()),
        ("short", "₱10.00")
    );
    // The shop's GCash wallet asks its balance: no GCash taken, so 150 counted is over by 150;
    // a bad GCash amount is refused on its field.
    let gcash = |t: &str| ClosingFields {
        gcash_counted: t.into(),
        ..counted("900")
    };
    let g = cashups::closing_form(&s, cashup_id, Some(gcash("150")), at("14:00:00")).unwrap();
    let gv = g.figures.gcash.unwrap();
    assert!(g.gcash_asked && gv.expected_text == "₱0.00");
    assert_eq!(gv.verdict.unwrap().state, "over");
    let CloseShiftResult::Refused { form } =
        cashups::close_shift(&s, cashup_id, gcash("abc"), at("14:00:00")).unwrap()
    else {
        panic!("closed on a bad GCash amount")
    };
    assert_eq!(form.errors[0].field, "gcash_counted");
    let CloseShiftResult::Refused { form } =
        cashups::close_shift(&s, cashup_id, counted(""), at("14:00:00")).unwrap()
    else {
        panic!("closed without a count")
    };
    assert_eq!(form.errors[0].field, "closed_amount_cash");
    let denoms = ClosingFields {
        denominations: vec![
            DenominationTyped {
                value: 50000,
                pieces: "1".into(),
            },
            DenominationTyped {
                value: 20000,
                pieces: "2".into(),
            },
        ],
        ..gcash("150")
    };
    assert!(matches!(
        cashups::close_shift(&s, cashup_id, denoms, at("14:00:00")).unwrap(),
        CloseShiftResult::Closed { .. }
    ));
    let slip = cashups::slip(&s, cashup_id, at("14:01:00")).unwrap();
    assert_eq!(slip.figures.verdict.state, "even");
    assert_eq!(slip.count.len(), 2);
    assert_eq!(slip.figures.gcash.unwrap().counted_text.unwrap(), "₱150.00");
    // Cashiers do not correct or delete the history.
    assert!(matches!(
        cashups::form(&s, Some(cashup_id), at("14:02:00")).unwrap(),
        CashupFormResult::Refused { .. }
    ));
    assert!(cashups::delete(&s, vec![cashup_id], at("14:02:00")).is_err());
    let q = CashupsQuery {
        search: "".into(),
        sort: "".into(),
        order: "".into(),
        limit: 0,
        offset: 0,
        start_date: "2026-01-06".into(),
        end_date: "2026-01-06".into(),
        filters: vec![],
        status: "".into(),
    };
    assert_eq!(cashups::list(&s, q, at("14:03:00")).unwrap().total, 2);
}

#[test]
fn gcash_is_asked_only_while_the_shop_has_a_gcash_wallet() {
    let sh = crm::shop("cu-wallet", 104);
    settings::archive_wallet(&shop::open_settings(&sh).unwrap(), 1, true, "".into()).unwrap();
    let s = shop::open_cashups(&sh).unwrap();
    let OpenShiftResult::Opened { cashup_id, .. } =
        cashups::open_shift(&s, "1000".into(), "2026-01-06 13:00:00".into()).unwrap()
    else {
        panic!("refused")
    };
    let f = cashups::closing_form(&s, cashup_id, None, "2026-01-06 14:00:00".into()).unwrap();
    assert!(!f.gcash_asked && f.figures.gcash.is_none());
}

#[test]
fn a_correction_keeps_the_cash_counted_as_the_close_form_does() {
    let s = shop::open_cashups(&crm::shop("cu-fix", 104)).unwrap();
    let now = || "2026-01-06 14:00:00".to_string();
    let CashupFormResult::Shown { form } = cashups::form(&s, Some(1), now()).unwrap() else {
        panic!("refused")
    };
    // The seeded morning shift with its count and cash counted cleared.
    let fields = CashupFields {
        closed_amount_cash: "".into(),
        denominations: Some(vec![]),
        ..form.fields
    };
    let CashupSaved::Refused { form, .. } = cashups::save(&s, Some(1), fields, now()).unwrap()
    else {
        panic!("saved without a count")
    };
    assert_eq!(form.errors[0].field, "closed_amount_cash");
}
