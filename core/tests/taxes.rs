mod crm;
use rpos_core::*;

fn code(id: &str, code: &str, name: &str) -> TaxCodeRow {
    TaxCodeRow {
        id: id.into(),
        tax_code: code.into(),
        tax_code_name: name.into(),
        city: "".into(),
        state: "".into(),
    }
}

#[test]
fn tax_tabs_save_whole() {
    let t = shop::open_taxes(&crm::shop("tax", 104)).unwrap();
    // A duplicate code and a missing name refuse the whole tab; the blank row is skipped.
    let bad = taxes::save_codes(
        &t,
        vec![
            code("1", "MNL", "Manila"),
            code("-1", "mnl", ""),
            code("-1", "", ""),
        ],
    )
    .unwrap();
    assert!(!bad.saved);
    let e: Vec<_> = bad
        .tab
        .errors
        .iter()
        .map(|e| (e.row, e.field.as_str()))
        .collect();
    assert_eq!(e, [(1, "tax_code_name"), (1, "tax_code")]);
    // Leaving out a code a rate uses is refused.
    let used = taxes::save_codes(&t, vec![code("-1", "CEB", "Cebu")]).unwrap();
    assert_eq!(used.tab.errors[0].key, "taxes_in_use");
    let ok = taxes::save_codes(
        &t,
        vec![code("1", "MNL", "Metro Manila"), code("-1", "CEB", "Cebu")],
    );
    assert_eq!(ok.unwrap().tab.rows.len(), 2);
}

#[test]
fn tax_rate_rules() {
    let t = shop::open_taxes(&crm::shop("taxrate", 104)).unwrap();
    let f = |cat: &str, rate: &str| TaxRateFields {
        rate_tax_code_id: "1".into(),
        rate_tax_category_id: cat.into(),
        rate_jurisdiction_id: "1".into(),
        tax_rate: rate.into(),
        tax_rounding_code: "1".into(),
    };
    let dup = taxes::save_rate(&t, None, f("1", "12")).unwrap();
    assert!(
        matches!(dup, TaxRateSaved::Refused { ref form, .. } if form.errors[0].key == "taxes_tax_rate_duplicate")
    );
    let over = taxes::save_rate(&t, Some(2), f("2", "101")).unwrap();
    assert!(matches!(over, TaxRateSaved::Refused { .. }));
    assert!(matches!(
        taxes::save_rate(&t, Some(2), f("2", "5.5")).unwrap(),
        TaxRateSaved::Saved { .. }
    ));
    let q = TaxRatesQuery {
        search: "zero".into(),
        sort: "".into(),
        order: "".into(),
        limit: 0,
        offset: 0,
    };
    assert_eq!(taxes::list(&t, q).unwrap().rows[0].tax_rate, "5.500");
}
