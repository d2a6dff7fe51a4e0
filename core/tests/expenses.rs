mod crm;
use rpos_core::*;

fn query(start: &str, status: &str, filters: &[&str]) -> ExpensesQuery {
    ExpensesQuery {
        search: "".into(),
        sort: "".into(),
        order: "".into(),
        limit: 0,
        offset: 0,
        start_date: start.into(),
        end_date: "2026-12-31".into(),
        filters: filters.iter().map(|f| f.to_string()).collect(),
        location: "".into(),
        status: status.into(),
    }
}

fn fields(date: &str, amount: &str, tax: &str, category: &str) -> ExpenseFields {
    ExpenseFields {
        date: date.into(),
        supplier_id: "".into(),
        supplier_name: "".into(),
        supplier_tax_code: "".into(),
        amount: amount.into(),
        tax_amount: tax.into(),
        payment_type: "Cash".into(),
        expense_category_id: category.into(),
        employee_id: "104".into(),
        description: "Water".into(),
        location_id: Some("".into()),
        wallet_id: None,
    }
}

#[test]
fn expense_rules() {
    let s = crm::shop("exp", 104);
    let e = shop::open_expenses(&s).unwrap();
    let now = || "2026-03-05 14:07:09".to_string();
    // The form's date is written in the shop's format and read back from it.
    let form = expenses::form(&e, None, now()).unwrap();
    assert_eq!(form.fields.date, "03/05/2026 14:07:09");
    let bad = expenses::save(&e, None, fields("13/45/2026", "-1", "-5", "9"), now()).unwrap();
    let ExpenseSaved::Refused { form, .. } = bad else {
        panic!("saved")
    };
    let f: Vec<_> = form.errors.iter().map(|e| e.field.as_str()).collect();
    assert_eq!(f, ["date", "amount", "tax_amount", "category"]);
    let ok = expenses::save(
        &e,
        None,
        fields("03/04/2026 08:00:00", "100", "12", "1"),
        now(),
    );
    let ExpenseSaved::Saved { expense_id, .. } = ok.unwrap() else {
        panic!("refused")
    };
    // Totals cover every page; payment filters and the status narrow the rows.
    let all = expenses::list(&e, query("2026-01-01", "", &[]), now()).unwrap();
    assert_eq!(all.total, 3);
    assert_eq!(all.total_amount_text, "₱4,050.00");
    let cash = expenses::list(&e, query("2026-01-01", "", &["only_cash"]), now()).unwrap();
    assert_eq!(cash.total, 2);
    assert_eq!(cash.payments.len(), 1);
    let march = expenses::list(&e, query("2026-03-01", "", &[]), now()).unwrap();
    assert_eq!(march.rows[0].expense_id, expense_id);
    expenses::delete(&e, vec![expense_id], now()).unwrap();
    let gone = expenses::list(&e, query("2026-03-01", "archived", &[]), now()).unwrap();
    assert_eq!(gone.total, 1);
    assert_eq!(
        expenses::restore(&e, vec![expense_id], now()).unwrap().done,
        1
    );
    // A cashier holds no expenses grant.
    let c = shop::open_expenses(&crm::shop("exp-c", 1)).unwrap();
    assert!(matches!(
        expenses::screen(&c, now()),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn expense_category_names_are_unique() {
    let s = crm::shop("expcat", 104);
    let c = shop::open_expense_categories(&s).unwrap();
    let f = |n: &str| ExpenseCategoryFields {
        category_name: n.into(),
        category_description: "".into(),
    };
    assert!(matches!(
        expense_categories::save(&c, None, f(" utilities ")).unwrap(),
        ExpenseCategorySaved::Refused { .. }
    ));
    assert!(matches!(
        expense_categories::save(&c, Some(1), f("Utilities")).unwrap(),
        ExpenseCategorySaved::Saved { .. }
    ));
}
