mod crm;
use rpos_core::*;

#[test]
fn supplier_rules() {
    let s = shop::open_suppliers(&crm::shop("su", 112)).unwrap();
    let mut f = suppliers::form(&s, None).unwrap().fields;
    f.tax_id = Some("123-456".into());
    f.bir_atc = Some("WI160".into());
    f.bir_zip = Some("12345".into());
    let fields: Vec<_> = suppliers::check(&f).into_iter().map(|e| e.field).collect();
    assert_eq!(
        fields,
        [
            "company_name",
            "first_name",
            "last_name",
            "tax_id",
            "bir_atc",
            "bir_zip"
        ]
    );
    (f.first_name, f.last_name) = (Some("Rosa".into()), Some("Dizon".into()));
    (f.company_name, f.tax_id, f.bir_atc, f.bir_zip) = (
        Some("Luzon Eggs".into()),
        Some("123-456-789-000".into()),
        Some("WC160".into()),
        Some("1000".into()),
    );
    let SupplierSaved::Saved { supplier_id, .. } = suppliers::save(&s, None, f).unwrap() else {
        panic!("refused")
    };
    let list = suppliers::list(
        &s,
        SuppliersQuery {
            search: "luzon".into(),
            sort: "".into(),
            order: "".into(),
            limit: 0,
            offset: 0,
        },
    )
    .unwrap();
    assert_eq!(
        (list.rows[0].supplier_id, list.rows[0].category_key.as_str()),
        (supplier_id, "suppliers_goods")
    );
}
