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
    let rosa = Shop::open(&s.file, device::Credential::new(id, "", 1000), 1000, false).unwrap();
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

#[test]
fn the_offices_verdicts_are_read() {
    let s = crm::shop("emp-office", 104);
    let e = shop::open_employees(&s).unwrap();
    // Only the office's jobs are offered, with custom permissions.
    let form = employees::read_jobs(&e, 200, r#"{"jobs":["owner","cashier"]}"#.into()).unwrap();
    let roles: Vec<_> = form.roles.iter().map(|r| r.role.as_str()).collect();
    assert_eq!(roles, ["cashier", "owner", "custom"]);
    // A taken username marks its field; other refusals and a missing route are errors.
    let f = || fields("rosa", &["home", "sales"]);
    let taken = r#"{"error":"employees_username_duplicate","message":"rosa"}"#;
    match employees::read_add(&e, f(), 409, taken.into()).unwrap() {
        EmployeeSaved::Refused { form, .. } => assert_eq!(form.errors[0].field, "username"),
        r => panic!("{r:?}"),
    }
    let no = employees::read_edit(
        &e,
        7,
        f(),
        403,
        r#"{"error":"employees_not_allowed"}"#.into(),
    );
    assert!(matches!(no, Err(PosException::Forbidden { key }) if key == "employees_not_allowed"));
    assert!(employees::read_jobs(&e, 404, r#"{"error":"no_route"}"#.into()).is_err());
    let added = employees::read_add(
        &e,
        f(),
        200,
        r#"{"person_id":104,"name":"Rosa Lim","username":"rosa"}"#.into(),
    );
    assert!(matches!(
        added.unwrap(),
        EmployeeSaved::Saved {
            person_id: 104,
            offline: false,
            ..
        }
    ));
    // Deletes are counted one at a time.
    let d = employees::read_delete(&e, 104, 2, 200, r#"{"person_id":104}"#.into()).unwrap();
    assert_eq!((d.done, d.removed), (3, vec![104]));
    // An unpaired device keeps its employees itself.
    let screen = employees::screen(&e).unwrap();
    assert!(!screen.online && !screen.online_only);
}
