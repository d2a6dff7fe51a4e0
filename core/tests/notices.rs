mod crm;
use rpos_core::*;

fn notice(category: &str, at: &str, employees: &[&str]) -> NoticeFields {
    NoticeFields {
        title: "Title".into(),
        category: category.into(),
        stock_location: at.into(),
        message: "Text".into(),
        employees: employees.iter().map(|e| e.to_string()).collect(),
    }
}

fn saved(r: NoticeSaved) -> Result<i64, Vec<String>> {
    match r {
        NoticeSaved::Saved { notice_id, .. } => Ok(notice_id),
        NoticeSaved::Refused { form, .. } => {
            Err(form.errors.into_iter().map(|e| e.field).collect())
        }
    }
}

#[test]
fn notice_rules() {
    let n = shop::open_notices(&crm::shop("no", 104)).unwrap();
    let now = || "2026-03-05 14:07:09".to_string();
    assert_eq!(
        saved(notices::save(&n, None, notice("EMPLOYEE", "", &[]), now()).unwrap()),
        Err(vec!["employee".into()])
    );
    assert_eq!(
        saved(notices::save(&n, None, notice("SYSTEM", "", &[]), now()).unwrap()),
        Err(vec!["category".into()])
    );
    assert_eq!(
        saved(notices::save(&n, None, notice("MEMO", "7", &[]), now()).unwrap()),
        Err(vec!["stock_location".into()])
    );
    let id = saved(notices::save(&n, None, notice("EMPLOYEE", "", &["1", "201"]), now()).unwrap())
        .unwrap();
    assert_eq!(notices::form(&n, Some(id)).unwrap().fields.employees, ["1"]);
    let cashier = shop::open_notices(&crm::shop("nc", 1)).unwrap();
    assert!(notices::screen(&cashier).unwrap().read_only);
    assert!(matches!(
        notices::delete(&cashier, vec![1]),
        Err(PosException::NoPermission { .. })
    ));
}
