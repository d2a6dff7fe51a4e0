mod crm;
use rpos_core::*;

fn fields(user: &str, grants: &[&str]) -> EmployeeFields {
    let t = |v: &str| Some(v.to_string());
    EmployeeFields {
        first_name: t("Rosa"),
        last_name: t("Lim"),
        gender: None,
        email: None,
        phone_number: None,
        address1: None,
        address2: None,
        city: None,
        state: None,
        zip: None,
        country: None,
        comments: None,
        username: t(user),
        password: t("secret12"),
        repeat_password: t("secret12"),
        language: t("en"),
        grants: grants.iter().map(|g| g.to_string()).collect(),
        branches_mode: Some("all".into()),
        branches: vec!["1".into()],
    }
}

fn saved(r: EmployeeSaved) -> i64 {
    match r {
        EmployeeSaved::Saved { person_id, .. } => person_id,
        EmployeeSaved::Refused { form, .. } => panic!("refused: {:?}", form.errors),
    }
}

#[test]
fn grants_change_the_menu() {
    let s = crm::shop("emp", 104);
    let e = shop::open_employees(&s).unwrap();
    let now = || "2026-03-05 14:07:09".to_string();
    let id = saved(
        employees::save(
            &e,
            None,
            fields("rosa", &["home", "sales", "expenses"]),
            now(),
        )
        .unwrap(),
    );
    let rosa = Shop::open(&s.file, id, false).unwrap();
    let menu: Vec<_> = shop::menu(&rosa, "home".into())
        .unwrap()
        .into_iter()
        .map(|m| m.module_id)
        .collect();
    assert_eq!(menu, ["home", "sales", "expenses"]);
    assert_eq!(shop::sale_location(&rosa).unwrap(), 1);
    // The password given lets her sign in on this device now, whatever the shop's time zone.
    let clock = std::time::SystemTime::now()
        .duration_since(std::time::UNIX_EPOCH)
        .unwrap()
        .as_secs() as i64;
    let d = device::open(s.file.clone()).unwrap();
    assert!(device::unlock(&d, id, "secret12".into(), clock).is_ok());
    // The username is taken now.
    let again = employees::save(&e, None, fields("ROSA", &["home"]), now()).unwrap();
    assert!(matches!(again, EmployeeSaved::Refused { .. }));
    // Nobody deletes themselves.
    assert_eq!(
        employees::delete(&e, vec![104, id], now()).unwrap().removed,
        [id]
    );
}

#[test]
fn only_held_permissions_are_granted() {
    let m = shop::open_employees(&crm::shop("emp-m", 3)).unwrap();
    let now = || "2026-03-05 14:07:09".to_string();
    let id = saved(employees::save(&m, None, fields("rosa", &["home", "config"]), now()).unwrap());
    let form = employees::form(&m, Some(id)).unwrap();
    let on: Vec<_> = form
        .groups
        .iter()
        .flat_map(|g| &g.switches)
        .filter(|w| w.checked)
        .map(|w| w.permission_id.as_str())
        .collect();
    assert_eq!(on, ["home"]);
    // A manager's own permissions are not theirs to change.
    assert!(employees::form(&m, Some(3)).unwrap().permissions_read_only);
}
