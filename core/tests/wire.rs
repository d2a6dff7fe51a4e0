use rpos_core::ffi::checksum;
use rpos_core::wire::{from_bytes, to_bytes};
use rpos_core::{OfflinePerson, PosException};

#[test]
fn wire_layout() {
    let e = PosException::NoPermission {
        module: "ab".into(),
        can_grant_self: true,
    };
    assert_eq!(to_bytes(&e), [0, 0, 0, 19, 0, 0, 0, 2, b'a', b'b', 1]);
    let p = OfflinePerson {
        person_id: 1,
        signed_in_at: 2,
        expires_at: 3,
        usable: false,
    };
    assert_eq!(from_bytes::<OfflinePerson>(&to_bytes(&p)).unwrap(), p);
    assert_eq!(to_bytes(&Some(vec![7u8])), [1, 0, 0, 0, 1, 7]);
    assert_eq!(
        checksum("a"),
        ((0xe40c292cu32 ^ (0xe40c292cu32 >> 16)) & 0xffff) as u16
    );
}
