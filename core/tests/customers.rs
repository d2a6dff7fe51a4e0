mod crm;
use rpos_core::*;

const NOW: &str = "2026-03-05 14:07:09";

fn query(search: &str, sort: &str, order: &str, limit: i64, offset: i64) -> CustomersQuery {
    CustomersQuery {
        search: search.into(),
        sort: sort.into(),
        order: order.into(),
        limit,
        offset,
    }
}

#[test]
fn list_searches_sorts_and_pages() {
    let c = shop::open_customers(&crm::shop("cl", 1)).unwrap();
    let all = customers::list(&c, query("", "first_name", "desc", 2, 3)).unwrap();
    assert_eq!((all.total, all.offset, all.page, all.pages), (3, 2, 2, 2));
    assert_eq!(all.rows[0].first_name, "Ana");
    assert!(all.sorted && !all.narrowed);
    let found = customers::list(&c, query(" reyes  jose ", "nope", "", 0, 0)).unwrap();
    assert_eq!(found.rows.len(), 1);
    assert!(found.narrowed && !found.sorted && found.limit == 25);
    assert_eq!(lists::page_links(6, 12), vec![1, 0, 4, 5, 6, 7, 8, 0, 12]);
}

#[test]
fn save_needs_consent_names_and_a_free_email() {
    let c = shop::open_customers(&crm::shop("cs", 1)).unwrap();
    let mut f = customers::form(&c, None, NOW.into()).unwrap().fields;
    f.email = Some("maria.santos@example.ph".into());
    let CustomerSaved::Refused { form, .. } =
        customers::save(&c, None, f.clone(), NOW.into()).unwrap()
    else {
        panic!("saved")
    };
    let fields: Vec<_> = form.errors.iter().map(|e| e.field.as_str()).collect();
    assert_eq!(fields, ["consent", "first_name", "last_name", "email"]);
    (f.consent, f.first_name, f.last_name, f.email) = (
        true,
        Some("Pedro".into()),
        Some("Lim".into()),
        Some("pedro@example.ph".into()),
    );
    let CustomerSaved::Saved { person_id, .. } = customers::save(&c, None, f, NOW.into()).unwrap()
    else {
        panic!("refused")
    };
    let back = customers::form(&c, Some(person_id), NOW.into()).unwrap();
    assert_eq!(back.fields.last_name.as_deref(), Some("Lim"));
    assert_eq!(
        (back.date_text.as_str(), back.employee.as_str()),
        ("03/05/2026", "Test Cashier")
    );
}

#[test]
fn deleted_customers_leave_the_list_and_others_may_not_open_it() {
    let c = shop::open_customers(&crm::shop("cd", 1)).unwrap();
    assert_eq!(customers::delete(&c, vec![201, 301]).unwrap().done, 1);
    assert_eq!(
        customers::list(&c, query("", "", "", 0, 0)).unwrap().total,
        2
    );
    let p = shop::open_customers(&crm::shop("cp", 112)).unwrap();
    assert!(matches!(
        customers::screen(&p),
        Err(PosException::NoPermission { .. })
    ));
}

#[test]
fn only_completed_sales_count_toward_totals_and_stats() {
    let sh = crm::shop("ct", 1);
    sh.db(|c| {
        c.execute_batch(
            "INSERT INTO people (person_id, first_name) VALUES (999, 'Big');
             INSERT INTO customers (person_id) VALUES (999);
             INSERT INTO sales (sale_id, sale_time, customer_id, employee_id, location_id, mode, status, total, cart)
             VALUES (77, '2026-02-01 09:00:00', 999, 1, 1, 'Sale', 0, 9912345, '{}'),
             (78, '2026-02-01 09:00:00', 999, 1, 1, 'Sale', 1, 5000, '{}');
             INSERT INTO sales_items (sale_id, line, item_id, quantity, cost_price, unit_price, discount, location_id)
             VALUES (77, 1, 1, 3000, 700, 1000, 1000, 1);",
        )
        .map_err(db::err)
    })
    .unwrap();
    let c = shop::open_customers(&sh).unwrap();
    let top = customers::list(&c, query("", "total", "desc", 0, 0)).unwrap();
    assert_eq!(
        (top.rows[0].person_id, top.rows[0].total_text.as_str()),
        (999, "₱99,123.45")
    );
    let st = customers::form(&c, Some(999), NOW.into())
        .unwrap()
        .stats
        .unwrap();
    assert_eq!(
        (
            st.average_text.as_str(),
            st.quantity_text.as_str(),
            st.avg_discount_text.as_str()
        ),
        ("99,123.45", "3", "10.00")
    );
    assert!(customers::form(&c, Some(201), NOW.into())
        .unwrap()
        .stats
        .is_none());
}
