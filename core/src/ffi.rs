//! The C ABI shared by every export: buffers, call status, handles, checksums, futures.
//! The layouts and conventions are the ones in /work/scratch/ABI.md (UniFFI 0.29 style).
use crate::wire;
use serde::de::DeserializeOwned;
use serde::{Deserialize, Serialize};
use std::panic::{catch_unwind, AssertUnwindSafe};
use std::sync::Arc;

#[repr(C)]
pub struct RustBuffer {
    pub capacity: u64,
    pub len: u64,
    pub data: *mut u8,
}

#[repr(C)]
pub struct ForeignBytes {
    pub len: i32,
    pub data: *const u8,
}

#[repr(C)]
pub struct RustCallStatus {
    pub code: i8,
    pub error_buf: RustBuffer,
}

impl RustBuffer {
    pub fn from_vec(v: Vec<u8>) -> Self {
        if v.capacity() == 0 {
            return RustBuffer {
                capacity: 0,
                len: 0,
                data: std::ptr::null_mut(),
            };
        }
        let mut v = std::mem::ManuallyDrop::new(v);
        RustBuffer {
            capacity: v.capacity() as u64,
            len: v.len() as u64,
            data: v.as_mut_ptr(),
        }
    }

    pub fn into_vec(self) -> Vec<u8> {
        if self.data.is_null() {
            return Vec::new();
        }
        unsafe { Vec::from_raw_parts(self.data, self.len as usize, self.capacity as usize) }
    }
}

/// The C value of a Rust type at the boundary: primitives as they are, bool as i8,
/// String as raw UTF-8 in a RustBuffer, objects as handles, the rest serialized.
pub trait Ffi: Sized {
    type F;
    fn lift(f: Self::F) -> Self;
    fn lower(self) -> Self::F;
}

macro_rules! prim {
    ($($t:ty),*) => {$(
        impl Ffi for $t {
            type F = $t;
            fn lift(f: $t) -> $t { f }
            fn lower(self) -> $t { self }
        }
    )*};
}
prim!(i8, i16, i32, i64, u64, f32, f64, ());

macro_rules! cast {
    ($($t:ty => $f:ty),*) => {$(
        impl Ffi for $t {
            type F = $f;
            fn lift(f: $f) -> $t { f as $t }
            fn lower(self) -> $f { self as $f }
        }
    )*};
}
cast!(u8 => i8, u16 => i16, u32 => i32);

impl Ffi for bool {
    type F = i8;
    fn lift(f: i8) -> bool {
        f != 0
    }
    fn lower(self) -> i8 {
        self as i8
    }
}

impl Ffi for String {
    type F = RustBuffer;
    fn lift(f: RustBuffer) -> String {
        String::from_utf8(f.into_vec()).expect("string argument is not UTF-8")
    }
    fn lower(self) -> RustBuffer {
        RustBuffer::from_vec(self.into_bytes())
    }
}

/// Types that cross as a serialized RustBuffer.
pub trait Wire: Serialize + DeserializeOwned {}

impl<T: Wire> Ffi for T {
    type F = RustBuffer;
    fn lift(f: RustBuffer) -> T {
        wire::from_bytes(&f.into_vec()).expect("malformed buffer argument")
    }
    fn lower(self) -> RustBuffer {
        RustBuffer::from_vec(wire::to_bytes(&self))
    }
}
impl<T: Serialize + DeserializeOwned> Wire for Vec<T> {}
impl<T: Serialize + DeserializeOwned> Wire for Option<T> {}

/// Objects handed out as handles: `Arc::into_raw` of the object; every handle the
/// foreign side passes in is its own clone, consumed by the call.
pub trait Obj: Send + Sync + 'static {}

pub struct Owned<T: Obj>(pub T);

pub fn handle_of<T: Obj>(v: T) -> u64 {
    Arc::into_raw(Arc::new(v)) as u64
}

/// Takes over the reference the handle stands for.
pub fn from_handle<T: Obj>(h: u64) -> Arc<T> {
    assert!(h != 0, "null object handle");
    unsafe { Arc::from_raw(h as *const T) }
}

pub fn clone_handle<T: Obj>(h: u64) -> u64 {
    assert!(h != 0, "null object handle");
    unsafe { Arc::increment_strong_count(h as *const T) };
    h
}

/// A value this crate does not know the fields of yet: carries nothing.
#[derive(Serialize, Deserialize, Debug, Clone, PartialEq, Default)]
pub struct Raw;
impl Wire for Raw {}

fn set(st: &mut RustCallStatus, code: i8, bytes: Vec<u8>) {
    st.code = code;
    st.error_buf = RustBuffer::from_vec(bytes);
}

fn panic_text(p: Box<dyn std::any::Any + Send>) -> String {
    p.downcast_ref::<&str>()
        .map(|s| s.to_string())
        .or_else(|| p.downcast_ref::<String>().cloned())
        .unwrap_or_else(|| "panic".into())
}

/// Runs one export: errors the function declares go back as code 1 (serialized),
/// everything else, including panics, as code 2 with a message.
pub fn call<R, E: Serialize + std::fmt::Debug>(
    st: &mut RustCallStatus,
    declared: bool,
    f: impl FnOnce() -> Result<R, E>,
) -> R {
    match catch_unwind(AssertUnwindSafe(f)) {
        Ok(Ok(r)) => return r,
        Ok(Err(e)) if declared => set(st, 1, wire::to_bytes(&e)),
        Ok(Err(e)) => set(st, 2, format!("{e:?}").into_bytes()),
        Err(p) => set(st, 2, panic_text(p).into_bytes()),
    }
    unsafe { std::mem::zeroed() }
}

/// FNV-1a over the name, folded to 16 bits (ABI.md).
pub const fn checksum(s: &str) -> u16 {
    let b = s.as_bytes();
    let mut h: u32 = 2166136261;
    let mut i = 0;
    while i < b.len() {
        h ^= b[i] as u32;
        h = h.wrapping_mul(16777619);
        i += 1;
    }
    ((h ^ (h >> 16)) & 0xFFFF) as u16
}

#[macro_export]
macro_rules! ck {
    ($n:ident, $s:literal) => {
        #[no_mangle]
        pub extern "C" fn $n() -> u16 {
            const V: u16 = $crate::ffi::checksum($s);
            V
        }
    };
}

#[macro_export]
macro_rules! objects {
    ($($t:ident $clone:ident $free:ident),* $(,)?) => {$(
        impl $crate::ffi::Obj for $t {}
        impl $crate::ffi::Ffi for $t {
            type F = u64;
            fn lift(_: u64) -> $t { unreachable!("objects are taken as Arc") }
            fn lower(self) -> u64 { $crate::ffi::handle_of(self) }
        }
        impl $crate::ffi::Ffi for std::sync::Arc<$t> {
            type F = u64;
            fn lift(h: u64) -> Self { $crate::ffi::from_handle::<$t>(h) }
            fn lower(self) -> u64 { std::sync::Arc::into_raw(self) as u64 }
        }
        #[no_mangle]
        pub extern "C" fn $clone(h: u64, st: &mut RustCallStatus) -> u64 {
            $crate::ffi::call(st, false, || Ok::<_, String>($crate::ffi::clone_handle::<$t>(h)))
        }
        #[no_mangle]
        pub extern "C" fn $free(h: u64, st: &mut RustCallStatus) {
            $crate::ffi::call(st, false, || Ok::<_, String>(drop($crate::ffi::from_handle::<$t>(h))))
        }
    )*};
}

/// One export. `E` is the declared error type or `_` (none: errors become code 2);
/// the target is `module::function` or `nd "module"` (not done yet).
#[macro_export]
macro_rules! ex {
    (@go {nd $m:literal}, $o:expr, $($a:expr),*) => {{ $(let _ = $a;)* let _ = $o; Err($crate::nd($m)) }};
    (@go {$f:path}, $o:expr, $($a:expr),*) => { $f(&$o, $($a),*) };
    (@fn {nd $m:literal}, $($a:expr),*) => {{ $(let _ = $a;)* Err($crate::nd($m)) }};
    (@fn {$f:path}, $($a:expr),*) => { $f($($a),*) };
    (@e _) => { $crate::PosException };
    (@e $e:ident) => { $e };
    (@d _) => { false };
    (@d $e:ident) => { true };
    ($n:ident, $e:tt, $tg:tt; obj: $c:ty; ($($a:ident: $t:ty),*) -> $r:ty) => {
        #[no_mangle]
        pub extern "C" fn $n(h: u64, $($a: <$t as Ffi>::F,)* st: &mut RustCallStatus) -> <$r as Ffi>::F {
            call(st, ex!(@d $e), || {
                let o: Arc<$c> = from_handle(h);
                let r: Result<$r, ex!(@e $e)> = ex!(@go $tg, o, $(<$t as Ffi>::lift($a)),*);
                r.map(Ffi::lower)
            })
        }
    };
    ($n:ident, $e:tt, $tg:tt; ($($a:ident: $t:ty),*) -> $r:ty) => {
        #[no_mangle]
        pub extern "C" fn $n($($a: <$t as Ffi>::F,)* st: &mut RustCallStatus) -> <$r as Ffi>::F {
            call(st, ex!(@d $e), || {
                let r: Result<$r, ex!(@e $e)> = ex!(@fn $tg, $(<$t as Ffi>::lift($a)),*);
                r.map(Ffi::lower)
            })
        }
    };
}

#[no_mangle]
pub extern "C" fn ffi_rpos_core_uniffi_contract_version() -> u32 {
    29
}

#[no_mangle]
pub extern "C" fn ffi_rpos_core_rustbuffer_alloc(size: u64, st: &mut RustCallStatus) -> RustBuffer {
    call(st, false, || {
        Ok::<_, String>(RustBuffer::from_vec(Vec::with_capacity(
            size.max(1) as usize
        )))
    })
}

#[no_mangle]
pub extern "C" fn ffi_rpos_core_rustbuffer_free(b: RustBuffer, st: &mut RustCallStatus) {
    call(st, false, || Ok::<_, String>(drop(b.into_vec())))
}

#[no_mangle]
pub extern "C" fn ffi_rpos_core_rustbuffer_from_bytes(
    b: ForeignBytes,
    st: &mut RustCallStatus,
) -> RustBuffer {
    call(st, false, || {
        let s = if b.data.is_null() || b.len <= 0 {
            &[][..]
        } else {
            unsafe { std::slice::from_raw_parts(b.data, b.len as usize) }
        };
        Ok::<_, String>(RustBuffer::from_vec(s.to_vec()))
    })
}

#[no_mangle]
pub extern "C" fn ffi_rpos_core_rustbuffer_reserve(
    b: RustBuffer,
    more: u64,
    st: &mut RustCallStatus,
) -> RustBuffer {
    call(st, false, || {
        let mut v = b.into_vec();
        v.reserve(more as usize);
        Ok::<_, String>(RustBuffer::from_vec(v))
    })
}

/// No export is async, so no future handle ever exists: these only answer safely.
macro_rules! futures {
    ($($poll:ident $cancel:ident $free:ident $complete:ident $t:ty;)*) => {$(
        #[no_mangle]
        pub extern "C" fn $poll(_h: u64, _cb: *const std::ffi::c_void, _data: u64) {}
        #[no_mangle]
        pub extern "C" fn $cancel(_h: u64) {}
        #[no_mangle]
        pub extern "C" fn $free(_h: u64) {}
        #[no_mangle]
        pub extern "C" fn $complete(_h: u64, st: &mut RustCallStatus) -> $t {
            call(st, false, || Err::<$t, _>("rpos_core has no async functions"))
        }
    )*};
}
futures! {
    ffi_rpos_core_rust_future_poll_u8 ffi_rpos_core_rust_future_cancel_u8 ffi_rpos_core_rust_future_free_u8 ffi_rpos_core_rust_future_complete_u8 u8;
    ffi_rpos_core_rust_future_poll_i8 ffi_rpos_core_rust_future_cancel_i8 ffi_rpos_core_rust_future_free_i8 ffi_rpos_core_rust_future_complete_i8 i8;
    ffi_rpos_core_rust_future_poll_u16 ffi_rpos_core_rust_future_cancel_u16 ffi_rpos_core_rust_future_free_u16 ffi_rpos_core_rust_future_complete_u16 u16;
    ffi_rpos_core_rust_future_poll_i16 ffi_rpos_core_rust_future_cancel_i16 ffi_rpos_core_rust_future_free_i16 ffi_rpos_core_rust_future_complete_i16 i16;
    ffi_rpos_core_rust_future_poll_u32 ffi_rpos_core_rust_future_cancel_u32 ffi_rpos_core_rust_future_free_u32 ffi_rpos_core_rust_future_complete_u32 u32;
    ffi_rpos_core_rust_future_poll_i32 ffi_rpos_core_rust_future_cancel_i32 ffi_rpos_core_rust_future_free_i32 ffi_rpos_core_rust_future_complete_i32 i32;
    ffi_rpos_core_rust_future_poll_u64 ffi_rpos_core_rust_future_cancel_u64 ffi_rpos_core_rust_future_free_u64 ffi_rpos_core_rust_future_complete_u64 u64;
    ffi_rpos_core_rust_future_poll_i64 ffi_rpos_core_rust_future_cancel_i64 ffi_rpos_core_rust_future_free_i64 ffi_rpos_core_rust_future_complete_i64 i64;
    ffi_rpos_core_rust_future_poll_f32 ffi_rpos_core_rust_future_cancel_f32 ffi_rpos_core_rust_future_free_f32 ffi_rpos_core_rust_future_complete_f32 f32;
    ffi_rpos_core_rust_future_poll_f64 ffi_rpos_core_rust_future_cancel_f64 ffi_rpos_core_rust_future_free_f64 ffi_rpos_core_rust_future_complete_f64 f64;
    ffi_rpos_core_rust_future_poll_rust_buffer ffi_rpos_core_rust_future_cancel_rust_buffer ffi_rpos_core_rust_future_free_rust_buffer ffi_rpos_core_rust_future_complete_rust_buffer RustBuffer;
    ffi_rpos_core_rust_future_poll_void ffi_rpos_core_rust_future_cancel_void ffi_rpos_core_rust_future_free_void ffi_rpos_core_rust_future_complete_void ();
}
